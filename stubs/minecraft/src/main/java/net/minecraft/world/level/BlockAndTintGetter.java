package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1: block access for rendering. */
public interface BlockAndTintGetter extends BlockGetter {}
