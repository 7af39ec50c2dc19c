package net.minecraft.client;

import net.minecraft.client.entity.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.client.settings.*;
import net.minecraft.entity.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the client singleton with its player, world, settings and open screen. */
public class Minecraft {
    private static Minecraft theMinecraft;
    public EntityClientPlayerMP field_71439_g;
    public EntityLivingBase field_71451_h;
    public World field_71441_e;
    public GuiScreen field_71462_r;
    public net.minecraft.util.Session field_71449_j = new net.minecraft.util.Session("Player", "", "", "legacy");
    public final GameSettings field_71474_y = new GameSettings();
    public final FontRenderer fontRenderer = new FontRenderer();
    private final TextureManager textureManager = new TextureManager();
    public int displayWidth = 854, displayHeight = 480;

    public Minecraft() { theMinecraft = this; }

    public static Minecraft func_71410_x() { return theMinecraft; }
    public TextureManager getTextureManager() { return textureManager; }

    /**
     * Passes half the display size, not Minecraft's GUI-scaled size; null never turns into the
     * main menu or death screen.
     */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) screen.func_146280_a(this, displayWidth / 2, displayHeight / 2);
    }
}
