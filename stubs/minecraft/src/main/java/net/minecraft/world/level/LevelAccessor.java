package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1: read-write access to a level. */
public interface LevelAccessor extends LevelReader {}
