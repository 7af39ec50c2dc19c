package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.*;
import net.minecraft.tileentity.*;
import net.minecraft.util.*;

/** Stand-in for Minecraft 1.7.10: a tile entity renderer. */
public abstract class TileEntitySpecialRenderer {
    public abstract void renderTileEntityAt(TileEntity tile, double x, double y, double z, float partialTicks);

    protected void bindTexture(ResourceLocation location) {
        if (Minecraft.func_71410_x() != null) Minecraft.func_71410_x().getTextureManager().bindTexture(location);
    }
}
