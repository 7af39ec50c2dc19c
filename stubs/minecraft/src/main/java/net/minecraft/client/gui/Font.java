package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.*;
import net.minecraft.client.renderer.*;
import net.minecraft.resources.*;
import org.joml.*;

/** Stand-in for Minecraft 1.20.1's font: fixed 6-pixel glyphs; drawing records the text box and its label. */
public class Font {
    public static final ResourceLocation FONT = new ResourceLocation("minecraft", "default");
    public final int f_92710_ = 9;
    /**
     * Each character is 6 pixels wide; Minecraft sums each glyph's own width.
     */
    public int m_92895_(String text) { return text.length() * 6; }
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
                         DisplayMode mode, int background, int light) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110497_(FONT));
        float right = x + m_92895_(text);
        int a = color >>> 24 == 0 ? 255 : color >>> 24;
        float[][] corners = {{x, y}, {x, y + f_92710_}, {right, y + f_92710_}, {right, y}};
        for (float[] corner : corners) {
            consumer.m_252986_(pose, corner[0], corner[1], 0.0F).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, a)
                    .m_7421_(0.0F, 0.0F).m_85969_(light);
            consumer.m_5752_();
        }
        if (consumer instanceof BufferBuilder buffer) buffer.labels.add(text);
        return (int) right + (shadow ? 1 : 0);
    }
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
