package github.com.gengyoubo.mfcl.bridge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Draw commands captured while a legacy GUI renders, in screen pixels, for the host screen to replay. */
public final class LegacyGuiGraphics {
    private LegacyGuiGraphics() {
    }

    /** One captured GUI draw. */
    public sealed interface Command permits Texture, Fill, Text {}

    /** A textured rectangle; u and v are 0..1 over the bound texture (an atlas when resource is one). */
    public record Texture(String resource, double x0, double y0, double x1, double y1,
                          double u0, double v0, double u1, double v1, int argb) implements Command {}

    /** An untextured rectangle, as Gui.drawRect draws. */
    public record Fill(double x0, double y0, double x1, double y1, int argb) implements Command {}

    /** A string drawn by the legacy FontRenderer. */
    public record Text(String text, double x, double y, int argb, boolean shadow) implements Command {}

    /**
     * Starts recording legacy GUI draws on this thread until the frame closes; draws wholly
     * outside the width x height screen are not kept, as nothing of them shows.
     */
    public static Frame begin(int width, int height) {
        Frame frame = new Frame(LegacyVertexStream.texture(), width, height);
        LegacyVertexStream.open(frame);
        return frame;
    }

    /**
     * Replays commands in order on a host GUI. Legacy atlas coordinates have no host counterpart,
     * so atlas-bound rectangles are left to the host screen's own item rendering.
     */
    public static void draw(GuiGraphics graphics, List<Command> commands) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (Command command : commands) {
            if (command instanceof Fill fill) {
                graphics.m_280509_((int) fill.x0(), (int) fill.y0(), (int) Math.ceil(fill.x1()),
                        (int) Math.ceil(fill.y1()), fill.argb());
            } else if (command instanceof Text text) {
                graphics.m_280056_(minecraft.f_91062_, text.text(), (int) text.x(), (int) text.y(),
                        text.argb(), text.shadow());
            } else if (command instanceof Texture t && !t.resource().contains("textures/atlas/")) {
                String resource = t.resource().equals(LegacyVertexStream.PLAYER_SKIN) && minecraft.f_91074_ != null
                        ? minecraft.f_91074_.m_108560_().toString() : t.resource();
                VertexConsumer out = graphics.m_280091_().m_6299_(RenderType.m_110497_(ResourceLocation.parse(resource)));
                var pose = graphics.m_280168_().m_85850_().m_252922_();
                int c = t.argb();
                double[][] corners = {{t.x0(), t.y1(), t.u0(), t.v1()}, {t.x1(), t.y1(), t.u1(), t.v1()},
                        {t.x1(), t.y0(), t.u1(), t.v0()}, {t.x0(), t.y0(), t.u0(), t.v0()}};
                for (double[] p : corners)
                    out.m_252986_(pose, (float) p[0], (float) p[1], 0).m_6122_(c >> 16 & 0xff, c >> 8 & 0xff,
                            c & 0xff, c >>> 24).m_7421_((float) p[2], (float) p[3]).m_85969_(0xF000F0).m_5752_();
            }
        }
    }

    /** The commands drawn while it was open, in drawing order. */
    public static final class Frame implements AutoCloseable, LegacyVertexStream.Sink {
        private final List<Command> commands = new ArrayList<>();
        private final String previousTexture;
        private final int width;
        private final int height;

        private Frame(String previousTexture, int width, int height) {
            this.previousTexture = previousTexture;
            this.width = width;
            this.height = height;
        }

        @Override
        public void primitive(LegacyVertexStream.Primitive primitive) {
            List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
            // GUI quads are screen-aligned, so each quad is its bounding rectangle; other modes
            // become one rectangle over the whole draw.
            int unit = primitive.mode() == 7 ? 4 : vertices.size();
            for (int start = 0; start + unit <= vertices.size(); start += unit) {
                double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
                        Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                for (var v : vertices.subList(start, start + unit)) {
                    b[0] = Math.min(b[0], v.x()); b[1] = Math.min(b[1], v.y());
                    b[2] = Math.max(b[2], v.x()); b[3] = Math.max(b[3], v.y());
                    b[4] = Math.min(b[4], v.u()); b[5] = Math.min(b[5], v.v());
                    b[6] = Math.max(b[6], v.u()); b[7] = Math.max(b[7], v.v());
                }
                if (b[2] < 0 || b[3] < 0 || b[0] > width || b[1] > height) continue;
                int argb = vertices.get(start).argb();
                commands.add(primitive.state().textured()
                        ? new Texture(primitive.texture(), b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], argb)
                        : new Fill(b[0], b[1], b[2], b[3], argb));
            }
        }

        @Override
        public void text(String text, double x, double y, int argb, boolean shadow) {
            commands.add(new Text(text, x, y, argb, shadow));
        }

        public List<Command> commands() {
            return List.copyOf(commands);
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
