package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft 1.20.1's overlay texture coordinates. */
public final class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);
    private OverlayTexture() {}
    public static int m_118093_(int u, int v) { return u | v << 16; }
}
