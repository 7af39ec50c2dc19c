package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1: a chunk's x/z, packable into a long. */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;
    /**
     * Equality is identity here; Minecraft's ChunkPos compares x and z.
     */
    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public static long m_45589_(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    public static int m_45592_(long packed) { return (int) packed; }
    public static int m_45602_(long packed) { return (int) (packed >>> 32); }
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }
}
