package net.minecraft.client.renderer.texture;

import net.minecraft.util.*;

/** Stand-in for Minecraft 1.7.10: one named cell of an atlas with its UV range. */
public class TextureAtlasSprite implements IIcon {
    private final String name;
    private final float minU, maxU, minV, maxV;

    /**
     * UV bounds are fixed here at construction, while vanilla sets them when the atlas is
     * stitched.
     */
    public TextureAtlasSprite(String name, float minU, float maxU, float minV, float maxV) {
        this.name = name; this.minU = minU; this.maxU = maxU; this.minV = minV; this.maxV = maxV;
    }

    @Override public String func_94215_i() { return name; }
    @Override public float func_94209_e() { return minU; }
    @Override public float func_94212_f() { return maxU; }
    @Override public float func_94206_g() { return minV; }
    @Override public float func_94210_h() { return maxV; }

    @Override
    public String toString() { return name; }
}
