package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft 1.20.1: upper or lower half. */
public enum Half { TOP, BOTTOM }
