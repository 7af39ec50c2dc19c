package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: an integer block position. */
public class ChunkCoordinates {
    public int posX, posY, posZ;

    public ChunkCoordinates(int x, int y, int z) { posX = x; posY = y; posZ = z; }
}
