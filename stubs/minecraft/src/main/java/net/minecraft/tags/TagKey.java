package net.minecraft.tags;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a tag id in a registry, holding its member values. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Set<T> members) {
    public boolean contains(T value) { return members.contains(value); }
}
