package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.20.1: per-level data saved by DimensionDataStorage when dirty. */
public abstract class SavedData {
    private boolean dirty;
    public abstract CompoundTag m_7176_(CompoundTag tag);
    public void m_77762_() { dirty = true; }
    public void m_77760_(boolean dirty) { this.dirty = dirty; }
    public boolean m_77764_() { return dirty; }
}
