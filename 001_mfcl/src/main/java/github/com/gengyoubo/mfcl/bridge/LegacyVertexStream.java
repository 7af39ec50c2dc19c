package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Receives what the legacy Tessellator, TextureManager and FontRenderer draw and hands it to the
 * innermost open capture on the drawing thread.
 */
public final class LegacyVertexStream {
    /** One legacy vertex: position after the legacy translation and matrix, texture coords, colour. */
    public record Vertex(double x, double y, double z, double u, double v, int argb) {}

    /** What the legacy Tessellator knew besides the vertices: whether they carried UVs, and the lightmap value or -1. */
    public record State(boolean textured, int brightness) {}

    /** One Tessellator draw under one bound texture; GL mode 7 means quads. */
    public record Primitive(int mode, String texture, List<Vertex> vertices, State state) {
        public Primitive { vertices = List.copyOf(vertices); }
    }

    /** A capture that is open on the current thread. */
    interface Sink {
        void primitive(Primitive primitive);

        default void text(String text, double x, double y, int argb, boolean shadow) {}
    }

    /** The legacy game binds this first, so it is what a capture sees before any bind. */
    static final String BLOCK_ATLAS = "minecraft:textures/atlas/blocks.png";
    /** Stands for the local player's skin; the host replay binds the real one. */
    public static final String PLAYER_SKIN = "mfcl:textures/bridge/player_skin.png";
    // Legacy GL state is per render thread, and captures on the client must not see server draws.
    private static final ThreadLocal<Deque<Sink>> SINKS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<String> TEXTURE = ThreadLocal.withInitial(() -> BLOCK_ATLAS);

    private LegacyVertexStream() {
    }

    /** Legacy hook: whether anything listens, so the stand-in can skip building arrays. */
    public static boolean capturing() {
        return !SINKS.get().isEmpty();
    }

    /** Legacy hook: TextureManager.bindTexture with the location as "domain:path". */
    public static void texture(String resource) {
        // Legacy skins ("skins/<name>", Steve) are the viewer's own skin on the host side.
        TEXTURE.set(resource == null ? BLOCK_ATLAS : resource.startsWith("minecraft:skins/")
                || resource.equals("minecraft:textures/entity/steve.png") ? PLAYER_SKIN : resource);
    }

    static String texture() {
        return TEXTURE.get();
    }

    /**
     * Legacy hook: Tessellator.draw. uv is null for untextured and argb null for uncoloured
     * vertices (drawn white); brightness is -1 when none was set.
     */
    public static void draw(int mode, int count, double[] xyz, double[] uv, int[] argb, int brightness) {
        Sink sink = SINKS.get().peek();
        if (sink == null || count <= 0) return;
        List<Vertex> vertices = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            vertices.add(new Vertex(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2],
                    uv == null ? 0 : uv[i * 2], uv == null ? 0 : uv[i * 2 + 1],
                    argb == null ? 0xFFFFFFFF : argb[i]));
        sink.primitive(new Primitive(mode, TEXTURE.get(), vertices, new State(uv != null, brightness)));
    }

    /** Legacy hook: FontRenderer.drawString. */
    public static void text(String text, double x, double y, int argb, boolean shadow) {
        Sink sink = SINKS.get().peek();
        if (sink != null) sink.text(text, x, y, argb, shadow);
    }

    static void open(Sink sink) {
        SINKS.get().push(sink);
    }

    /** Closing out of order would leave later draws in the wrong capture, so it is refused. */
    static void close(Sink sink) {
        Deque<Sink> sinks = SINKS.get();
        if (sinks.peek() != sink) {
            boolean open = sinks.remove(sink);
            throw new IllegalStateException(open ? "Legacy capture closed out of order"
                    : "Legacy capture is not open on this thread");
        }
        sinks.pop();
    }
}
