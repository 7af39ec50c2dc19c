package net.minecraftforge.registries;

import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's registration event, posted once per registry on the mod bus. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final MappedRegistry<?> registry;
    public RegisterEvent(ResourceKey<? extends Registry<?>> key, MappedRegistry<?> registry) { this.key = key; this.registry = registry; }
    @SuppressWarnings("unchecked") public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!this.key.equals(key)) return;
        MappedRegistry<T> target = (MappedRegistry<T>) registry;
        consumer.accept(target::register);
    }
    /**
     * Only the ResourceLocation form exists here; Forge's helper also accepts a ResourceKey or a
     * plain name.
     */
    @FunctionalInterface public interface RegisterHelper<T> { void register(ResourceLocation name, T value); }
}
