package thaumcraft.client.renderers;

import net.minecraft.client.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.item.*;
import net.minecraft.util.*;
import net.minecraftforge.client.*;

/** Stand-in for Thaumcraft 4: draws a held or inventory item (wand, thaumometer) as its icon on a tinted double-sided card. */
public class ItemIconRenderer implements IItemRenderer {
    @Override public boolean handleRenderType(ItemStack item, ItemRenderType type) { return type != ItemRenderType.FIRST_PERSON_MAP; }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        IIcon icon = item.func_77973_b().getIcon(item, 0);
        if (icon == null) return;
        if (Minecraft.func_71410_x() != null) Minecraft.func_71410_x().getTextureManager().bindTexture(TextureMap.locationItemsTexture);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.setColorOpaque_I(item.func_77973_b().func_82790_a(item, 0));
        for (double z : new double[] { 0, 0.0625 }) {
            t.addVertexWithUV(0, 0, z, icon.getMinU(), icon.getMaxV());
            t.addVertexWithUV(1, 0, z, icon.getMaxU(), icon.getMaxV());
            t.addVertexWithUV(1, 1, z, icon.getMaxU(), icon.getMinV());
            t.addVertexWithUV(0, 1, z, icon.getMinU(), icon.getMinV());
        }
        t.func_78381_a();
    }
}
