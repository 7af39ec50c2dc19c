package net.minecraft.world.level.block.state.properties;

import java.util.*;
import java.util.stream.*;

/** Stand-in for Minecraft 1.20.1: an integer property over min..max. */
public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    protected IntegerProperty(String name, int min, int max) { super(name); values = IntStream.rangeClosed(min, max).boxed().toList(); }
    /**
     * Unlike Minecraft, which throws, this accepts a negative min or a max not above min.
     */
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    @Override public Collection<Integer> m_6908_() { return values; }
}
