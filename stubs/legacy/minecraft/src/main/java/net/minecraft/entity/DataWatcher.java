package net.minecraft.entity;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: an entity's numbered synced values. */
public class DataWatcher {
    private final Entity owner;
    private final Map<Integer, Object> entries = new HashMap<>();

    public DataWatcher(Entity owner) { this.owner = owner; }

    public void func_75682_a(int id, Object value) {
        if (entries.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        entries.put(id, value);
    }

    /**
     * Stores any id silently, while vanilla needs the id added first; a missing or non-byte id
     * reads as 0 here.
     */
    public void func_75692_b(int id, Object value) { entries.put(id, value); }
    public byte func_75683_a(int id) { return entries.get(id) instanceof Byte b ? b : 0; }
}
