package net.minecraft.commands;

import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1's command output target (console, player). */
@FunctionalInterface public interface CommandSource { void m_213846_(Component message); }
