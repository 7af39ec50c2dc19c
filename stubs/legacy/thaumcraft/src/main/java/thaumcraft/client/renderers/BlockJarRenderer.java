package thaumcraft.client.renderers;

import cpw.mods.fml.client.registry.*;
import net.minecraft.block.*;
import net.minecraft.client.renderer.*;
import net.minecraft.world.*;
import org.lwjgl.opengl.*;
import thaumcraft.common.config.*;

/** Stand-in for Thaumcraft 4: draws the jar as its glass body plus a narrower lid. */
public class BlockJarRenderer implements ISimpleBlockRenderingHandler {
    @Override
    public void renderInventoryBlock(Block block, int metadata, int modelId, RenderBlocks renderer) {
        GL11.glPushMatrix();
        GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        Tessellator.field_78398_a.func_78382_b();
        draw(block, 0, 0, 0, metadata, renderer);
        Tessellator.field_78398_a.func_78381_a();
        GL11.glPopMatrix();
    }

    @Override
    public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z, Block block, int modelId, RenderBlocks renderer) {
        draw(block, x, y, z, world.func_72805_g(x, y, z), renderer);
        return true;
    }

    private void draw(Block block, int x, int y, int z, int meta, RenderBlocks renderer) {
        renderer.setRenderBounds(0.1875, 0, 0.1875, 0.8125, 0.75, 0.8125);
        for (int side = 0; side < 6; side++) renderer.renderFace(block, x, y, z, side, block.func_149691_a(side, meta));
        renderer.setRenderBounds(0.3125, 0.75, 0.3125, 0.6875, 0.875, 0.6875);
        for (int side = 0; side < 6; side++) renderer.renderFace(block, x, y, z, side, block.func_149691_a(side, meta));
    }

    @Override public boolean shouldRender3DInInventory(int modelId) { return true; }
    @Override public int getRenderId() { return ConfigBlocks.blockJarRI; }
}
