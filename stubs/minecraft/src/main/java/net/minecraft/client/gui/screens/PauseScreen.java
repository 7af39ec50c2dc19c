package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's in-game pause menu. */
public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.m_237115_("menu.game")); }
}
