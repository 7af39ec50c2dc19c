package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a float NBT value. */
public final class FloatTag extends NumericTag {
    private FloatTag(float value) { super(value); }
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }
    @Override public byte m_7060_() { return TAG_FLOAT; }
}
