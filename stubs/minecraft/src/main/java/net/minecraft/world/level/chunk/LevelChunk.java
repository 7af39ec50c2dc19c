package net.minecraft.world.level.chunk;

import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: a loaded chunk of a level. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) { super(pos, level.m_141937_(), level.m_141928_()); }
}
