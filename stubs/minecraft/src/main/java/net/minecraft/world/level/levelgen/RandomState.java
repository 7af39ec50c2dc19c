package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;

/** Stand-in for Minecraft 1.20.1: a level's seeded noises, here only the climate sampler. */
public class RandomState {
    private final Level level;
    public RandomState(Level level) { this.level = level; }
    public Climate.Sampler m_224579_() { return level.climate; }
}
