package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's event for saved registry ids that no longer exist. */
public class MissingMappingsEvent extends Event {
    private final Map<ResourceKey<? extends Registry<?>>, List<Mapping<?>>> missing;
    public MissingMappingsEvent(Map<ResourceKey<? extends Registry<?>>, List<Mapping<?>>> missing) { this.missing = missing; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return (List) missing.getOrDefault(registry, List.of()).stream()
                .filter(mapping -> mapping.getKey().m_135827_().equals(namespace)).toList();
    }
    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;
        public Mapping(ResourceLocation key) { this.key = key; }
        public ResourceLocation getKey() { return key; }
        /**
         * Only remap is offered; Forge's Mapping also has ignore, warn and fail actions.
         */
        public void remap(T target) { this.target = target; }
        public T target() { return target; }
    }
}
