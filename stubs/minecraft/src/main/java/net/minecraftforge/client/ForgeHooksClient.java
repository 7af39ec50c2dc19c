package net.minecraftforge.client;

import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.*;

/** Stand-in for Forge's client hooks. */
public final class ForgeHooksClient {
    private ForgeHooksClient() {}
    /**
     * Draws the screen directly and posts no screen render events, unlike Forge.
     */
    public static void drawScreen(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        screen.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
