package net.minecraftforge.client.settings;

import net.minecraft.client.*;

/** Stand-in for Forge's key conflict contexts. */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;
    @Override public boolean isActive() {
        boolean screen = Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91080_ != null;
        return this == UNIVERSAL || (this == GUI) == screen;
    }
}
