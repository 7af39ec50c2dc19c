package net.minecraft.world.level.chunk;

import java.util.*;
import java.util.function.*;

/** Stand-in for Minecraft 1.20.1: 16x16x16 values (a plain array instead of a palette). */
public class PalettedContainer<T> {
    private final Object[] values = new Object[4096];
    public PalettedContainer(T initial) { Arrays.fill(values, initial); }
    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }
    @SuppressWarnings("unchecked") public T m_63087_(int x, int y, int z) { return (T) values[index(x, y, z)]; }
    @SuppressWarnings("unchecked") public T m_63091_(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) values[i];
        values[i] = value;
        return old;
    }
    @SuppressWarnings("unchecked") public boolean m_63109_(Predicate<T> predicate) {
        // Tests only the values present, whereas Minecraft tests its palette, which may still list
        // values that were replaced.
        return Arrays.stream(values).distinct().anyMatch(v -> predicate.test((T) v));
    }
}
