package net.minecraft.world.chunk;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a 16x16 column handle of a world. */
public class Chunk {
    public final World worldObj;
    public final int xPosition, zPosition;

    public Chunk(World world, int x, int z) { worldObj = world; xPosition = x; zPosition = z; }

    public byte[] getBiomeArray() { return worldObj.chunkBiomes(xPosition, zPosition); }

}
