package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a double NBT value. */
public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) { super(value); }
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
}
