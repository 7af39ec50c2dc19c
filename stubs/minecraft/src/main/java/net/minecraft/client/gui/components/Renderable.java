package net.minecraft.client.gui.components;

import net.minecraft.client.gui.*;

/** Stand-in for Minecraft 1.20.1's drawable screen part. */
public interface Renderable { void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick); }
