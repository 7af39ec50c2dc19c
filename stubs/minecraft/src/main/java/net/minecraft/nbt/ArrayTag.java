package net.minecraft.nbt;

import java.lang.reflect.*;
import java.util.*;

/** Stand-in for Minecraft 1.20.1: a byte, int or long array NBT value (the array is copied in and out). */
public abstract class ArrayTag implements Tag {
    protected final Object array;
    /**
     * Minecraft's array tags keep and return the caller's array itself; this stub copies it both
     * in and out.
     */
    protected ArrayTag(Object array) { this.array = array; }
    protected static Object copy(Object array) {
        Object out = Array.newInstance(array.getClass().getComponentType(), Array.getLength(array));
        System.arraycopy(array, 0, out, 0, Array.getLength(array));
        return out;
    }
    public int size() { return Array.getLength(array); }
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.deepEquals(array, ((ArrayTag) o).array);
    }
    @Override public int hashCode() { return java.util.Arrays.deepHashCode(new Object[] {array}); }
    @Override public String toString() {
        String kind = m_7060_() == TAG_BYTE_ARRAY ? "B" : m_7060_() == TAG_INT_ARRAY ? "I" : "L";
        String suffix = m_7060_() == TAG_BYTE_ARRAY ? "b" : m_7060_() == TAG_LONG_ARRAY ? "L" : "";
        StringBuilder out = new StringBuilder("[").append(kind).append(';');
        for (int i = 0; i < size(); i++) { out.append(i == 0 ? "" : ",").append(Array.get(array, i)).append(suffix); }
        return out.append(']').toString();
    }
}
