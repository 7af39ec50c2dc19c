package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a long NBT value. */
public final class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }
    public static LongTag m_128882_(long value) { return new LongTag(value); }
    @Override public byte m_7060_() { return TAG_LONG; }
}
