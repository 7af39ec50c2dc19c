package net.minecraft.client.gui;

import net.minecraft.client.renderer.*;

/** Stand-in for Minecraft 1.7.10: text drawing; each string goes to the capture hook. */
public class FontRenderer {
    public int drawString(String text, int x, int y, int color) {
        CaptureHook.text(text, x, y, color, false);
        return x + getStringWidth(text);
    }


    public int getStringWidth(String text) { return text == null ? 0 : text.length() * 6; }
}
