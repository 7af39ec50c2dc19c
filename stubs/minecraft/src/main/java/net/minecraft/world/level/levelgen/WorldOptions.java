package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft 1.20.1: seed and generation flags of a new world. */
public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
    public long m_245499_() { return seed; }
}
