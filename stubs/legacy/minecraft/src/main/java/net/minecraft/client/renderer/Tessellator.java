package net.minecraft.client.renderer;

import java.util.*;
import org.lwjgl.opengl.*;

/** Stand-in for Minecraft 1.7.10: collects vertices (through the GL11 modelview matrix) between start and draw; there is no GL here, so each draw goes to the capture hook as rows of x,y,z,u,v,argb,brightness,nx,ny,nz. */
public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    public boolean isDrawing;
    private boolean hasTexture;
    public int drawMode;
    private final List<double[]> vertices = new ArrayList<>();
    private double u, v, xOffset, yOffset, zOffset;
    /**
     * Brightness stays at this full-light value because the stub has no setBrightness.
     */
    private int color = -1, brightness = 0xF000F0;
    private float nx, ny = 1, nz;

    public void func_78382_b() { startDrawing(7); }

    public void startDrawing(int mode) {
        if (isDrawing) throw new IllegalStateException("Already tesselating!");
        isDrawing = true;
        drawMode = mode;
        vertices.clear();
        color = -1;
        hasTexture = false;
    }

    public int func_78381_a() {
        if (!isDrawing) throw new IllegalStateException("Not tesselating!");
        isDrawing = false;
        List<double[]> done = new ArrayList<>(vertices);
        vertices.clear();
        // No GL drawing happens here; the copied vertices only go to CaptureHook.
        CaptureHook.draw(drawMode, done, hasTexture);
        // Returns the vertex count, where vanilla returns a byte count.
        return done.size();
    }

    public void setTextureUV(double u, double v) { this.u = u; this.v = v; hasTexture = true; }
    public void setColorOpaque_I(int rgb) { setColorRGBA(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 255); }
    public void setColorRGBA(int r, int g, int b, int a) { color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255); }
    public void setNormal(float x, float y, float z) { nx = x; ny = y; nz = z; }

    public void addVertexWithUV(double x, double y, double z, double u, double v) { setTextureUV(u, v); addVertex(x, y, z); }

    public void addVertex(double x, double y, double z) {
        double[] at = GL11.transform(x + xOffset, y + yOffset, z + zOffset);
        vertices.add(new double[] { at[0], at[1], at[2], u, v, color, brightness, nx, ny, nz });
    }
}
