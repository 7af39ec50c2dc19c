package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.*;
import net.minecraft.client.*;
import net.minecraft.client.renderer.*;
import net.minecraft.network.chat.*;
import org.joml.*;

/** Stand-in for Minecraft 1.20.1's 2D drawing context over a buffer source. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.minecraft = minecraft; this.buffers = buffers; }
    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return buffers; }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return font.m_271703_(text, x, y, color, shadow, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        font.m_271703_(string, x - font.m_92895_(string) / 2.0F, y, color, true, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_285907_());
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Corners keep the given order; Minecraft swaps reversed x or y bounds before emitting the
        // quad.
        int[][] corners = {{x1, y1}, {x1, y2}, {x2, y2}, {x2, y1}};
        for (int[] corner : corners) {
            consumer.m_252986_(matrix, corner[0], corner[1], 0.0F).m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24);
            consumer.m_5752_();
        }
    }
    public void m_280262_() { buffers.m_109911_(); }
}
