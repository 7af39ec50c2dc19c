package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a byte array NBT value. */
public final class ByteArrayTag extends ArrayTag {
    public ByteArrayTag(byte[] value) { super(copy(value)); }
    public byte[] m_128227_() { return (byte[]) copy(array); }
    @Override public byte m_7060_() { return TAG_BYTE_ARRAY; }
    @Override public Tag m_6426_() { return this; }
}
