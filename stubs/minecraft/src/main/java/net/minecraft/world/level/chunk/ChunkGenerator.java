package net.minecraft.world.level.chunk;

import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;

/** Stand-in for Minecraft 1.20.1: a level's chunk generator, here only its biome source. */
public class ChunkGenerator {
    private final Level level;
    public ChunkGenerator(Level level) { this.level = level; }
    public BiomeSource m_62218_() { return level.biomeSource; }
}
