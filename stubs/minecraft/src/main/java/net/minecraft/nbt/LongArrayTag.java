package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a long array NBT value. */
public final class LongArrayTag extends ArrayTag {
    public LongArrayTag(long[] value) { super(copy(value)); }
    public long[] m_128851_() { return (long[]) copy(array); }
    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return this; }
}
