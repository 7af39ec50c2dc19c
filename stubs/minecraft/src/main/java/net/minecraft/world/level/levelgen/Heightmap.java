package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft 1.20.1: column heights. */
public final class Heightmap {
    private Heightmap() {}
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR }
}
