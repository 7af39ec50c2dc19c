package net.minecraft.nbt;

/** Stand-in for Minecraft 1.20.1: a numeric NBT value of one of the six number types. */
public abstract class NumericTag implements Tag {
    protected final Number value;
    protected NumericTag(Number value) { this.value = value; }
    public Number m_8103_() { return value; }
    public double m_7061_() { return value.doubleValue(); }
    @Override public Tag m_6426_() { return this; }
    /**
     * Number.equals: NaN equals NaN, 0.0 not -0.0; the game's floating tags use ==.
     */
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() {
        String suffix = switch (m_7060_()) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
        return value + suffix;
    }
}
