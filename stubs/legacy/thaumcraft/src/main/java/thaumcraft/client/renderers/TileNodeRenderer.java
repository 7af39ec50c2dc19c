package thaumcraft.client.renderers;

import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.client.renderer.tileentity.*;
import net.minecraft.tileentity.*;
import net.minecraft.util.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: draws a node as one tinted quad per aspect, sized by its amount. */
public class TileNodeRenderer extends TileEntitySpecialRenderer {
    private final IIcon icon = TextureMap.blocks.registerIcon("thaumcraft:nodes");

    @Override
    public void renderTileEntityAt(TileEntity tile, double x, double y, double z, float partialTicks) {
        if (!(tile instanceof TileNode node)) return;
        bindTexture(TextureMap.locationBlocksTexture);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        for (Aspect aspect : node.getAspects().getAspects()) {
            double s = Math.min(0.5, 0.1 + node.getAspects().getAmount(aspect) / 100.0);
            t.setColorOpaque_I(aspect.getColor());
            t.addVertexWithUV(x + 0.5 - s, y + 0.5 - s, z + 0.5, icon.getMinU(), icon.getMaxV());
            t.addVertexWithUV(x + 0.5 + s, y + 0.5 - s, z + 0.5, icon.getMaxU(), icon.getMaxV());
            t.addVertexWithUV(x + 0.5 + s, y + 0.5 + s, z + 0.5, icon.getMaxU(), icon.getMinV());
            t.addVertexWithUV(x + 0.5 - s, y + 0.5 + s, z + 0.5, icon.getMinU(), icon.getMinV());
        }
        t.func_78381_a();
    }
}
