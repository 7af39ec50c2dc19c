package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a registry backed by maps; a default id answers unknown ids. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }
    /**
     * Only duplicate ids are rejected; a value registered under two ids keeps the later id for
     * m_7981_, where vanilla rejects the duplicate value.
     */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) { throw new IllegalStateException("Duplicate registration " + id + " in " + key); }
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }
    @Override public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = ids.get(value);
        return id != null || defaultId == null ? id : defaultId;
    }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public synchronized T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }
    @Override
    @SuppressWarnings("unchecked") public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        T value = byId.get(entry.m_135782_());
        if (value == null) { throw new IllegalStateException("Missing key in " + key + ": " + entry); }
        return new Holder.Reference<>(entry, value);
    }
    @Override public synchronized Iterator<T> iterator() { return java.util.List.copyOf(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
