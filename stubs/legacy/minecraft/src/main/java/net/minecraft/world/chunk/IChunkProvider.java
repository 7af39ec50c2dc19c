package net.minecraft.world.chunk;

/** Stand-in for Minecraft 1.7.10: makes and populates a dimension's chunks. */
public interface IChunkProvider {
    void func_73153_a(IChunkProvider provider, int chunkX, int chunkZ);
}
