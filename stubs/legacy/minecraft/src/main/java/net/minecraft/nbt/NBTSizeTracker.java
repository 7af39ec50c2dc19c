package net.minecraft.nbt;

/** Stand-in for Minecraft 1.7.10: caps how many bytes a read may take. */
public class NBTSizeTracker {
    final long max;
    long read;

    public NBTSizeTracker(long max) { this.max = max; }

    void add(long bytes) {
        read += bytes;
        if (read > max) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + read + " bytes where max allowed: " + max);
    }
}
