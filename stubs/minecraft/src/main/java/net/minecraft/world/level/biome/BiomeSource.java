package net.minecraft.world.level.biome;

import com.mojang.serialization.*;
import java.util.*;
import java.util.stream.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: picks the biome at quarter-block coordinates. */
public abstract class BiomeSource implements BiomeResolver {
    public static final Codec<BiomeSource> f_47888_ = input -> {
        Map<?, ?> map = (Map<?, ?>) input;
        Codec<? extends BiomeSource> codec = BuiltInRegistries.f_256763_.m_7745_(ResourceLocation.parse(String.valueOf(map.get("type"))));
        if (codec == null) { throw new IllegalArgumentException("Unknown biome source type " + map.get("type")); }
        return codec.decode(map);
    };
    private Set<Holder<Biome>> possible;
    protected abstract Codec<? extends BiomeSource> m_5820_();
    protected abstract Stream<Holder<Biome>> m_274359_();
    @Override public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
    /**
     * Returns a mutable LinkedHashSet, filled on the first call; the real class memoizes an
     * immutable set.
     */
    public Set<Holder<Biome>> m_207840_() {
        if (possible == null) { possible = m_274359_().collect(Collectors.toCollection(java.util.LinkedHashSet::new)); }
        return possible;
    }
}
