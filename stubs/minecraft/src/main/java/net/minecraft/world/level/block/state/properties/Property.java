package net.minecraft.world.level.block.state.properties;

import java.util.*;

/** Stand-in for Minecraft 1.20.1: a named block-state property with a fixed set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    protected Property(String name) { this.name = name; }
    public String m_61708_() { return name; }
    public abstract Collection<T> m_6908_();
    public String m_6940_(T value) {
        // Uses the lowercased constant name, where Minecraft's enum properties use each value's
        // serialized name.
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }
    public Optional<T> m_6215_(String text) { return m_6908_().stream().filter(v -> m_6940_(v).equals(text)).findFirst(); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}"; }
}
