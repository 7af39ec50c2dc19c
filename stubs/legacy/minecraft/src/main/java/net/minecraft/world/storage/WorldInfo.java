package net.minecraft.world.storage;

import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.7.10: a world's seed and times. */
public class WorldInfo {
    private long randomSeed, totalTime, worldTime;

    /**
     * Reads only seed and times; Minecraft's also reads spawn, name, rules.
     */
    public WorldInfo(NBTTagCompound tag) {
        randomSeed = tag.getLong("RandomSeed");
        totalTime = tag.getLong("Time");
        worldTime = tag.func_74764_b("DayTime") ? tag.getLong("DayTime") : totalTime;
    }

    public long getSeed() { return randomSeed; }
    public long getWorldTotalTime() { return totalTime; }
    public long getWorldTime() { return worldTime; }
    public void incrementTotalWorldTime(long time) { totalTime = time; }
    public void setWorldTime(long time) { worldTime = time; }
}
