package net.minecraft.client;

import com.mojang.blaze3d.pipeline.*;
import java.awt.image.*;
import java.io.*;
import java.util.function.*;
import javax.imageio.*;
import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's screenshot: the render target's pixels as a PNG under screenshots/. */
public final class Screenshot {
    private Screenshot() {}
    public static void m_92295_(File gameDir, String fileName, RenderTarget target, Consumer<Component> callback) {
        // A null name throws NullPointerException here; Minecraft instead names the file from the
        // current time.
        File file = new File(new File(gameDir, "screenshots"), fileName);
        BufferedImage image = new BufferedImage(target.f_83915_, target.f_83916_, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, target.f_83915_, target.f_83916_, target.pixels, 0, target.f_83915_);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
            callback.accept(Component.m_237110_("screenshot.success", file.getName()));
        } catch (IOException failure) { callback.accept(Component.m_237110_("screenshot.failure", failure.getMessage())); }
    }
}
