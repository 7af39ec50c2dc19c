package net.minecraft.core;

import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a registry of values by id. */
public interface Registry<T> extends Iterable<T> {
    ResourceLocation m_7981_(T value);
    boolean m_7804_(ResourceLocation id);
    T m_7745_(ResourceLocation id);
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
}
