package net.minecraft.world.level.block.state.properties;

import java.util.*;

/** Stand-in for Minecraft 1.20.1: a property over enum constants. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;
    /**
     * Duplicates stay, unlike Minecraft, which rejects repeated value names.
     */
    protected EnumProperty(String name, Class<T> type, List<T> values) { super(name); this.values = List.copyOf(values); }
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }
    @Override public Collection<T> m_6908_() { return values; }
}
