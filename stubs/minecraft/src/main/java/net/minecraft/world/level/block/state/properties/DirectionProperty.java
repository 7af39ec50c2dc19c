package net.minecraft.world.level.block.state.properties;

import java.util.*;
import net.minecraft.core.*;

/** Stand-in for Minecraft 1.20.1: a property over some directions. */
public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) { super(name, Direction.class, values); }
    public static DirectionProperty m_156003_(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }
}
