package com.mojang.blaze3d.vertex;

import java.util.*;

/** Stand-in for blaze3d's buffer builder: records every finished vertex (and text labels) so tests can read them. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(double x, double y, double z, int r, int g, int b, int a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {}
    public final List<Vertex> vertices = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    private double x, y, z;
    private int r = 255, g = 255, b = 255, a = 255, overlay, light;
    private float u, v, nx, ny, nz;
    @Override public VertexConsumer m_5483_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }
    @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { this.overlay = u | v << 16; return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { this.light = u | v << 16; return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { this.nx = x; this.ny = y; this.nz = z; return this; }
    /**
     * Appends a snapshot of the current fields, with no begin call or format check, whereas
     * Minecraft writes into a byte buffer and throws if elements are missing.
     */
    @Override public void m_5752_() { vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz)); }
}
