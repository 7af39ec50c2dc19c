package net.minecraft.client.renderer.texture;

import java.util.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1's texture atlas: sprites get grid cells on first request (no images are stitched). */
public class TextureAtlas {
    private static final int GRID = 64;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    public TextureAtlas(ResourceLocation location) { this.location = location; }
    public synchronized TextureAtlasSprite m_118316_(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> {
            int cell = sprites.size();
            float u = (cell % GRID) / (float) GRID, v = (cell / GRID) / (float) GRID;
            return new TextureAtlasSprite(location, key, u, u + 1.0F / GRID, v, v + 1.0F / GRID);
        });
    }
}
