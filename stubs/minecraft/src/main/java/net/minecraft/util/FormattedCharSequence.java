package net.minecraft.util;

/** Stand-in for Minecraft 1.20.1: styled text prepared for drawing (the stand-in only carries it). */
public interface FormattedCharSequence {}
