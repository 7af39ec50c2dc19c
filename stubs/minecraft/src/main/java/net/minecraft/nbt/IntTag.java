package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a int NBT value. */
public final class IntTag extends NumericTag {
    private IntTag(int value) { super(value); }
    public static IntTag m_128679_(int value) { return new IntTag(value); }
    @Override public byte m_7060_() { return TAG_INT; }
}
