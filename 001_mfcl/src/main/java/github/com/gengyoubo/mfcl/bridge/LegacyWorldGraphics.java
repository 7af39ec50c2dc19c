package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;

/** Opens capture frames around legacy world drawing and sets the texture the legacy GL has bound. */
public final class LegacyWorldGraphics {
    private LegacyWorldGraphics() {
    }

    /** Starts recording every legacy draw on this thread until the frame closes. */
    public static Frame begin() {
        Frame frame = new Frame(LegacyVertexStream.texture());
        LegacyVertexStream.open(frame);
        return frame;
    }

    /** Binds a texture as the legacy TextureManager would, e.g. the block atlas before RenderBlocks. */
    public static void texture(String resource) {
        LegacyVertexStream.texture(resource);
    }

    /** A legacy draw call. */
    interface Draw {
        void run() throws Exception;
    }

    /** Runs a legacy renderer inside glPushMatrix/glPopMatrix, so matrix changes it leaves stay out of the next capture. */
    static void isolated(ClassLoader loader, Draw draw) throws Exception {
        Class<?> gl;
        try {
            gl = loader.loadClass("org.lwjgl.opengl.GL11");
        } catch (ClassNotFoundException | LinkageError absent) {
            gl = null;
        }
        if (gl != null) gl.getMethod("glPushMatrix").invoke(null);
        try {
            draw.run();
        } finally {
            if (gl != null) gl.getMethod("glPopMatrix").invoke(null);
        }
    }

    /** The primitives drawn while it was open; closing restores the texture bound before it. */
    public static final class Frame implements AutoCloseable, LegacyVertexStream.Sink {
        private final List<LegacyVertexStream.Primitive> primitives = new ArrayList<>();
        private final String previousTexture;

        private Frame(String previousTexture) {
            this.previousTexture = previousTexture;
        }

        @Override
        public void primitive(LegacyVertexStream.Primitive primitive) {
            primitives.add(primitive);
        }

        public List<LegacyVertexStream.Primitive> primitives() {
            return List.copyOf(primitives);
        }

        @Override
        public void close() {
            try {
                LegacyVertexStream.close(this);
            } finally {
                LegacyVertexStream.texture(previousTexture);
            }
        }
    }
}
