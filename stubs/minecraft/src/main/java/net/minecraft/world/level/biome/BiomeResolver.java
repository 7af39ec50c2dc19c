package net.minecraft.world.level.biome;

import net.minecraft.core.*;

/** Stand-in for Minecraft 1.20.1: picks a biome at quarter-block coordinates. */
@FunctionalInterface public interface BiomeResolver { Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler); }
