package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a short NBT value. */
public final class ShortTag extends NumericTag {
    private ShortTag(short value) { super(value); }
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }
    @Override public byte m_7060_() { return TAG_SHORT; }
}
