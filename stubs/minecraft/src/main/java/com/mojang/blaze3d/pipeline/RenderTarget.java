package com.mojang.blaze3d.pipeline;

/** Stand-in for blaze3d's frame buffer: a size and ARGB pixels. */
public class RenderTarget {
    public final int f_83915_;
    public final int f_83916_;
    public final int[] pixels;
    public RenderTarget(int width, int height) { this.f_83915_ = width; this.f_83916_ = height; this.pixels = new int[width * height]; }
}
