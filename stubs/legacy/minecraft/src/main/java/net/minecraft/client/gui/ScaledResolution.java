package net.minecraft.client.gui;

import net.minecraft.client.*;

/** Stand-in for Minecraft 1.7.10: the GUI-scaled screen size (scale 2 while it fits). */
public class ScaledResolution {
    private final int scaledWidth, scaledHeight, scaleFactor;

    public ScaledResolution(Minecraft mc, int width, int height) {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240 && scale < 2) scale++;
        scaleFactor = scale;
        scaledWidth = width / scale;
        scaledHeight = height / scale;
    }

}
