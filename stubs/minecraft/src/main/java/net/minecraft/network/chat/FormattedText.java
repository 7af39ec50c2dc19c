package net.minecraft.network.chat;

/** Stand-in for Minecraft 1.20.1's plain-text view of formatted text. */
public interface FormattedText { String getString(); }
