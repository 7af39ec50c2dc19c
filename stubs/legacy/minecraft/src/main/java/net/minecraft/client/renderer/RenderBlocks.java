package net.minecraft.client.renderer;

import cpw.mods.fml.client.registry.*;
import net.minecraft.block.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import org.lwjgl.opengl.*;

/** Stand-in for Minecraft 1.7.10: draws blocks into the Tessellator; type 0 is a cube, others go to ISBRHs. */
public class RenderBlocks {
    public IBlockAccess blockAccess;
    public IIcon overrideBlockTexture;
    public double renderMinX, renderMinY, renderMinZ, renderMaxX = 1, renderMaxY = 1, renderMaxZ = 1;
    public boolean renderAllFaces;

    public RenderBlocks(IBlockAccess access) { blockAccess = access; }
    public RenderBlocks() { }

    /**
     * Only type 0 and types registered with RenderingRegistry count as 3D here, while vanilla also
     * counts several built-in render types.
     */
    public static boolean func_147739_a(int renderType) {
        return renderType == 0 || RenderingRegistry.instance().renderItemAsFull3DBlock(renderType);
    }

    /**
     * Every type other than -1 and 0 goes to RenderingRegistry, whereas vanilla draws its built-in
     * types itself.
     */
    public boolean func_147805_b(Block block, int x, int y, int z) {
        int type = block.func_149645_b();
        if (type == -1) return false;
        if (type == 0) return renderStandardBlock(block, x, y, z);
        return RenderingRegistry.instance().renderWorldBlock(this, blockAccess, x, y, z, block, type);
    }

    public void setRenderBounds(double x0, double y0, double z0, double x1, double y1, double z1) {
        renderMinX = x0; renderMinY = y0; renderMinZ = z0; renderMaxX = x1; renderMaxY = y1; renderMaxZ = z1;
    }

    public void setRenderBoundsFromBlock(Block block) { setRenderBounds(block.minX, block.minY, block.minZ, block.maxX, block.maxY, block.maxZ); }

    public boolean renderStandardBlock(Block block, int x, int y, int z) {
        setRenderBoundsFromBlock(block);
        if (blockAccess != null) { block.func_149719_a(blockAccess, x, y, z); setRenderBoundsFromBlock(block); }
        boolean drawn = false;
        for (int side = 0; side < 6; side++) {
            // Culls by the neighbour's opacity, not by the block's own side-visibility method as
            // vanilla does, and applies no lighting or colour multiplier.
            if (!renderAllFaces && blockAccess != null && !sideVisible(block, x, y, z, side)) continue;
            renderFace(block, x, y, z, side, overrideBlockTexture != null ? overrideBlockTexture
                : blockAccess == null ? block.func_149691_a(side, 0) : block.func_149673_e(blockAccess, x, y, z, side));
            drawn = true;
        }
        return drawn;
    }

    /**
     * The brightness argument is ignored, while vanilla multiplies the inventory tint by it.
     */
    public void renderBlockAsItem(Block block, int meta, float brightness) {
        if (block.func_149645_b() != 0) {
            RenderingRegistry.instance().renderInventoryBlock(this, block, meta, block.func_149645_b());
            return;
        }
        setRenderBoundsFromBlock(block);
        GL11.glPushMatrix();
        GL11.glTranslatef(-0.5F, -0.5F, -0.5F);
        Tessellator t = Tessellator.field_78398_a;
        for (int side = 0; side < 6; side++) {
            t.func_78382_b();
            renderFace(block, 0, 0, 0, side, icon(block, side, meta));
            t.func_78381_a();
        }
        GL11.glPopMatrix();
    }

    private IIcon icon(Block block, int side, int meta) { return overrideBlockTexture != null ? overrideBlockTexture : block.func_149691_a(side, meta); }

    private boolean sideVisible(Block block, int x, int y, int z, int side) {
        int[][] step = { { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 } };
        return !blockAccess.func_147439_a(x + step[side][0], y + step[side][1], z + step[side][2]).func_149662_c();
    }

    public void renderFace(Block block, double x, double y, double z, int side, IIcon icon) {
        if (icon == null) return;
        Tessellator t = Tessellator.field_78398_a;
        double x0 = x + renderMinX, x1 = x + renderMaxX, y0 = y + renderMinY, y1 = y + renderMaxY, z0 = z + renderMinZ, z1 = z + renderMaxZ;
        // Each face takes the icon's full UV range, while vanilla crops it to the render bounds.
        double u0 = icon.getMinU(), u1 = icon.getMaxU(), v0 = icon.getMinV(), v1 = icon.getMaxV();
        float[][] normals = { { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 } };
        t.setNormal(normals[side][0], normals[side][1], normals[side][2]);
        switch (side) {
            case 0 -> { t.addVertexWithUV(x0, y0, z1, u0, v1); t.addVertexWithUV(x0, y0, z0, u0, v0); t.addVertexWithUV(x1, y0, z0, u1, v0); t.addVertexWithUV(x1, y0, z1, u1, v1); }
            case 1 -> { t.addVertexWithUV(x1, y1, z1, u1, v1); t.addVertexWithUV(x1, y1, z0, u1, v0); t.addVertexWithUV(x0, y1, z0, u0, v0); t.addVertexWithUV(x0, y1, z1, u0, v1); }
            case 2 -> { t.addVertexWithUV(x0, y1, z0, u1, v0); t.addVertexWithUV(x1, y1, z0, u0, v0); t.addVertexWithUV(x1, y0, z0, u0, v1); t.addVertexWithUV(x0, y0, z0, u1, v1); }
            case 3 -> { t.addVertexWithUV(x0, y1, z1, u0, v0); t.addVertexWithUV(x0, y0, z1, u0, v1); t.addVertexWithUV(x1, y0, z1, u1, v1); t.addVertexWithUV(x1, y1, z1, u1, v0); }
            case 4 -> { t.addVertexWithUV(x0, y1, z1, u1, v0); t.addVertexWithUV(x0, y1, z0, u0, v0); t.addVertexWithUV(x0, y0, z0, u0, v1); t.addVertexWithUV(x0, y0, z1, u1, v1); }
            default -> { t.addVertexWithUV(x1, y0, z1, u0, v1); t.addVertexWithUV(x1, y0, z0, u1, v1); t.addVertexWithUV(x1, y1, z0, u1, v0); t.addVertexWithUV(x1, y1, z1, u0, v0); }
        }
    }
}
