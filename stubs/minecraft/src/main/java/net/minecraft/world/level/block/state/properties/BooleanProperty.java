package net.minecraft.world.level.block.state.properties;

import java.util.*;

/** Stand-in for Minecraft 1.20.1: a true/false property. */
public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) { super(name); }
    public static BooleanProperty m_61465_(String name) { return new BooleanProperty(name); }
    @Override public Collection<Boolean> m_6908_() { return List.of(true, false); }
}
