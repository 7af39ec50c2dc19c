package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a int array NBT value. */
public final class IntArrayTag extends ArrayTag {
    public IntArrayTag(int[] value) { super(copy(value)); }
    public int[] m_128648_() { return (int[]) copy(array); }
    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return this; }
}
