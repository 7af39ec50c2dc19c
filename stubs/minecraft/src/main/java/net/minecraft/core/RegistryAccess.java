package net.minecraft.core;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: access to registries by their keys. */
public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key);
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked") public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) {
            Registry<?> registry = BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
            if (registry == null) { throw new IllegalStateException("Missing registry: " + key); }
            return (Registry<E>) registry;
        }
    };
}
