package net.minecraft.util;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: the name-and-id registry behind Block.field_149771_c and Item.field_150901_e. */
public class RegistryNamespaced implements Iterable<Object> {
    private final Map<String, Object> byName = new LinkedHashMap<>();
    private final Map<Object, String> names = new IdentityHashMap<>();
    private final Map<Object, Integer> ids = new IdentityHashMap<>();
    private final Map<Integer, Object> byId = new HashMap<>();
    private int nextId;

    public int register(String name, Object value) {
        name = full(name);
        if (byName.containsKey(name)) throw new IllegalArgumentException("Name already registered: " + name);
        while (byId.containsKey(nextId)) nextId++;
        byName.put(name, value);
        names.put(value, name);
        ids.put(value, nextId);
        byId.put(nextId, value);
        return nextId;
    }

    private static String full(String name) { return name.indexOf(':') < 0 ? "minecraft:" + name : name; }

    public Set<String> func_148742_b() { return Collections.unmodifiableSet(byName.keySet()); }
    public Object func_82594_a(String name) { return name == null ? null : byName.get(full(name)); }
    public String func_148750_c(Object value) { return names.get(value); }
    public boolean containsKey(String name) { return byName.containsKey(full(name)); }
    public int func_148757_b(Object value) { return ids.getOrDefault(value, -1); }
    public Object func_148754_a(int id) { return byId.get(id); }

    public void func_148756_a(int id, String name, Object value) {
        name = full(name);
        // Rejects a name or id already in use, where the game's registry overwrites the entry.
        if (byName.containsKey(name) || byId.containsKey(id)) throw new IllegalArgumentException("Name or id already registered: " + name + " / " + id);
        byName.put(name, value);
        names.put(value, name);
        ids.put(value, id);
        byId.put(id, value);
    }

    @Override
    public Iterator<Object> iterator() { return Collections.unmodifiableCollection(byName.values()).iterator(); }
}
