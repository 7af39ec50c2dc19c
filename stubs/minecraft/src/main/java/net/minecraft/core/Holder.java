package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a value, with the registry key it was registered under if any. */
public interface Holder<T> {
    T m_203334_();
    Optional<ResourceKey<T>> m_203543_();
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
