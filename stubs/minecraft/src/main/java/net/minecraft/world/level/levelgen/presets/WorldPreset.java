package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.*;

/** Stand-in for Minecraft 1.20.1: a world type. */
public class WorldPreset {
    private final WorldDimensions dimensions;
    public WorldPreset(WorldDimensions dimensions) { this.dimensions = dimensions; }
    public WorldDimensions m_247748_() { return dimensions; }
}
