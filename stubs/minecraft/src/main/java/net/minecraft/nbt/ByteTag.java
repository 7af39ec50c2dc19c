package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a byte NBT value. */
public final class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(value); }
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
    @Override public byte m_7060_() { return TAG_BYTE; }
}
