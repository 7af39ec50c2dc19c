package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's title screen. */
public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237115_("narrator.screen.title")); }
    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_() { return false; }
}
