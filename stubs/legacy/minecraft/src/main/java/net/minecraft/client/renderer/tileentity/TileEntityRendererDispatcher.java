package net.minecraft.client.renderer.tileentity;

import java.util.*;
import net.minecraft.tileentity.*;

/** Stand-in for Minecraft 1.7.10: tile class to renderer, looked up along the superclasses. */
public class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    public static double staticPlayerX, staticPlayerY, staticPlayerZ;
    public final Map<Class<?>, TileEntitySpecialRenderer> mapSpecialRenderers = new HashMap<>();

    public TileEntitySpecialRenderer func_147547_b(TileEntity tile) {
        if (tile == null) return null;
        // Walks the superclasses without caching and never looks up TileEntity itself, while
        // vanilla stores each result in the map.
        for (Class<?> type = tile.getClass(); type != null && type != TileEntity.class; type = type.getSuperclass()) {
            TileEntitySpecialRenderer renderer = mapSpecialRenderers.get(type);
            if (renderer != null) return renderer;
        }
        return null;
    }

    public void renderTileEntityAt(TileEntity tile, double x, double y, double z, float partialTicks) {
        TileEntitySpecialRenderer renderer = func_147547_b(tile);
        if (renderer != null) renderer.renderTileEntityAt(tile, x, y, z, partialTicks);
    }
}
