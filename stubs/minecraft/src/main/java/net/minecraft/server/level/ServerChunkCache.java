package net.minecraft.server.level;

import net.minecraft.world.level.chunk.*;

/** Stand-in for Minecraft 1.20.1: the server level's loaded chunks. */
public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap f_8325_ = new ChunkMap();
    public ServerChunkCache(ServerLevel level) { this.level = level; }
    public LevelChunk m_7131_(int x, int z) { return level.loadedChunk(x, z); }
    /**
     * A new generator is built on each call, whereas Minecraft returns one shared instance.
     */
    public net.minecraft.world.level.chunk.ChunkGenerator m_8481_() { return new net.minecraft.world.level.chunk.ChunkGenerator(level); }
    public net.minecraft.world.level.levelgen.RandomState m_214994_() { return new net.minecraft.world.level.levelgen.RandomState(level); }
}
