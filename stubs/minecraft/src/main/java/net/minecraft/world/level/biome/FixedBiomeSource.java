package net.minecraft.world.level.biome;

import com.mojang.serialization.*;
import java.util.*;
import java.util.stream.*;
import net.minecraft.core.*;

/** Stand-in for Minecraft 1.20.1: a source that returns one biome everywhere. */
public class FixedBiomeSource extends BiomeSource {
    public static final Codec<FixedBiomeSource> f_48252_ = input -> new FixedBiomeSource(Biome.f_47431_.decode(((Map<?, ?>) input).get("biome")));
    private final Holder<Biome> biome;
    public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }
    @Override protected Codec<? extends BiomeSource> m_5820_() { return f_48252_; }
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(biome); }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return biome; }
}
