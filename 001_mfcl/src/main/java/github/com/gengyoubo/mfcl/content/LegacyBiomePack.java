package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyBiomes;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Emits biomes that adapters registered as datapack worldgen biomes, and the Thaumcraft overworld source. */
final class LegacyBiomePack {
    private LegacyBiomePack() {
    }

    static void generate(LegacyContentPack pack, LegacyBiomes biomes) throws IOException {
        LegacyBiomes.Definition forest = null;
        LegacyBiomes.Definition taint = null;
        for (LegacyBiomes.Definition definition : biomes.definitions()) {
            // The id must be the one LegacyDimensionPack names as a dimension's biome.
            ResourceLocation id = ModernContentBridge.id(definition.hostKey());
            var effects = new LinkedHashMap<String, Object>();
            effects.put("fog_color", 12638463);
            effects.put("sky_color", sky(definition.temperature()));
            effects.put("water_color", definition.waterColor());
            effects.put("water_fog_color", 329011);
            // Left out when the legacy biome keeps the base colours, so the host derives them from
            // temperature and downfall as 1.7.10 did.
            if (definition.grassColor() != null) effects.put("grass_color", definition.grassColor() & 0xFFFFFF);
            if (definition.foliageColor() != null) effects.put("foliage_color", definition.foliageColor() & 0xFFFFFF);
            var biome = new LinkedHashMap<String, Object>();
            biome.put("has_precipitation", definition.rain() || definition.snow());
            biome.put("temperature", definition.temperature());
            biome.put("downfall", definition.rainfall());
            biome.put("effects", effects);
            // Terrain, spawns and features stay with the legacy generator, so the host adds none.
            biome.put("spawners", Map.of());
            biome.put("spawn_costs", Map.of());
            biome.put("carvers", Map.of());
            biome.put("features", List.of());
            pack.json("data/" + id.m_135827_() + "/worldgen/biome/" + id.m_135815_() + ".json", biome);
            if (definition.hostKey().equals("thaumcraft:magical_forest")) forest = definition;
            if (definition.hostKey().equals("thaumcraft:tainted_land")) taint = definition;
        }
        if (forest == null || taint == null) return;
        // The overworld keeps its vanilla terrain; mfcl:thaumcraft_biomes only swaps plains and
        // forests for the two Thaumcraft biomes at the configured legacy weights.
        var source = new LinkedHashMap<String, Object>();
        source.put("type", "mfcl:thaumcraft_biomes");
        source.put("source", Map.of("type", "minecraft:multi_noise", "preset", "minecraft:overworld"));
        source.put("magical_forest", ModernContentBridge.id(forest.hostKey()).toString());
        source.put("tainted_land", ModernContentBridge.id(taint.hostKey()).toString());
        source.put("forest_weight", Math.max(0, Math.min(10000, forest.weight())));
        source.put("taint_weight", Math.max(0, Math.min(10000, taint.weight())));
        pack.json("data/minecraft/dimension/overworld.json", Map.of("type", "minecraft:overworld",
            "generator", Map.of("type", "minecraft:noise", "settings", "minecraft:overworld",
                "biome_source", source)));
    }

    /** The sky colour vanilla derives from temperature (Biome.calculateSkyColor). */
    private static int sky(float temperature) {
        float t = Math.max(-1.0F, Math.min(1.0F, temperature / 3.0F));
        return java.awt.Color.HSBtoRGB(0.62222224F - t * 0.05F, 0.5F + t * 0.1F, 1.0F) & 0xFFFFFF;
    }
}
