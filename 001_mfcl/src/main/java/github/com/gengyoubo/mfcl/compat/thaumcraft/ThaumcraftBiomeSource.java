/*
 * Wraps another biome source and swaps some vanilla plains and forest biomes for the magical
 * forest or tainted land biome. The codec stores the wrapped source, both biome holders and their
 * two weights, each limited to 0 to 10000. The constructor turns the weights into band widths,
 * which the per-coordinate lookup compares against a sampled climate value.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class ThaumcraftBiomeSource extends BiomeSource {
    public static final Codec<ThaumcraftBiomeSource> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    BiomeSource.f_47888_.fieldOf("source")
                            .forGetter(value -> value.source),
                    Biome.f_47431_.fieldOf("magical_forest")
                            .forGetter(value -> value.forest),
                    Biome.f_47431_.fieldOf("tainted_land")
                            .forGetter(value -> value.taint),
                    Codec.intRange(0, 10000).fieldOf("forest_weight")
                            .forGetter(value -> value.forestWeight),
                    Codec.intRange(0, 10000).fieldOf("taint_weight")
                            .forGetter(value -> value.taintWeight)
            ).apply(instance, ThaumcraftBiomeSource::new));
    /**
     * Paths of the base biomes that can be replaced; any other biome passes through unchanged.
     */
    private static final Set<String> LAND = Set.of(
            "plains", "sunflower_plains", "forest", "flower_forest",
            "birch_forest", "old_growth_birch_forest", "dark_forest");

    private final BiomeSource source;
    private final Holder<Biome> forest;
    private final Holder<Biome> taint;
    private final int forestWeight;
    private final int taintWeight;
    private final double forestBand;
    private final double taintBand;

    public ThaumcraftBiomeSource(
            BiomeSource source,
            Holder<Biome> forest,
            Holder<Biome> taint,
            int forestWeight,
            int taintWeight
    ) {
        this.source = source;
        this.forest = forest;
        this.taint = taint;
        this.forestWeight = forestWeight;
        this.taintWeight = taintWeight;
        // The fixed 50 keeps each band below 1. With weights 25 and 25 the total is 100, so both
        // bands are 0.25. A weight of 0 gives a zero band, which can never match.
        double total = 50 + forestWeight + taintWeight;
        this.forestBand = forestWeight / total;
        this.taintBand = taintWeight / total;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected java.util.stream.Stream<Holder<Biome>> m_274359_() {
        // Lists the wrapped source's biomes, plus forest and taint only when their weight is above
        // zero, since only then can a band select them.
        return java.util.stream.Stream.concat(
                source.m_207840_().stream(),
                java.util.stream.Stream.of(
                                forestWeight > 0 ? forest : null,
                                taintWeight > 0 ? taint : null)
                        .filter(Objects::nonNull));
    }

    @Override
    public Holder<Biome> m_203407_(
            int x,
            int y,
            int z,
            Climate.Sampler sampler
    ) {
        Holder<Biome> base = source.m_203407_(x, y, z, sampler);
        // orElseThrow makes a base holder without a key throw instead of passing through.
        ResourceLocation key = base.m_203543_().orElseThrow().m_135782_();
        if (!key.m_135827_().equals("minecraft")
                || !LAND.contains(key.m_135815_())) return base;
        // Bands around opposite points of the sampled climate value pick the forest or taint biome.
        double noise = Climate.m_186796_(
                sampler.m_183445_(x, y, z).f_187008_());
        // With both bands at 0.25, forest is chosen for noise in (-0.7, -0.2) and taint for noise
        // in (0.2, 0.7). With weights 10000 and 10000, each band is about 0.499, so the two ranges
        // overlap near 0, and forest wins there because it is tested first.
        if (Math.abs(noise + 0.45D) < forestBand) return forest;
        if (Math.abs(noise - 0.45D) < taintBand) return taint;
        return base;
    }
}
