/*
 * Writes two files into the pack for each original dimension definition, one dimension type JSON
 * and one dimension JSON, under the namespace and path of its host key. The type takes its sky,
 * fixed time, surface and respawn flags from the provider and fixes the rest, including a
 * 256-block height from y 0. The level uses a flat generator over the definition's biome, with a
 * single air layer and no lakes, features or structure overrides.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyDimensions;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Emits original dimension definitions as datapack dimension types and levels. */
final class LegacyDimensionPack {
    private LegacyDimensionPack() {
    }

    static void generate(LegacyContentPack pack, LegacyDimensions dimensions) throws IOException {
        for (LegacyDimensions.Definition dimension : dimensions.definitions()) {
            // hostKey must parse as a resource location; the same id names both files and points
            // the level at its type.
            ResourceLocation id = ResourceLocation.parse(dimension.hostKey());
            var provider = dimension.provider();
            var type = new LinkedHashMap<String, Object>();
            // fixed_time is left out entirely when the provider has none.
            if (provider.fixedTime() != null) {
                type.put("fixed_time", provider.fixedTime());
            }
            type.put("has_skylight", !provider.noSky());
            type.put("has_ceiling", false);
            type.put("ultrawarm", false);
            type.put("natural", provider.surface());
            type.put("coordinate_scale", 1.0D);
            type.put("bed_works", provider.respawn());
            type.put("respawn_anchor_works", false);
            type.put("min_y", 0);
            type.put("height", 256);
            type.put("logical_height", 256);
            type.put("infiniburn", "#minecraft:infiniburn_overworld");
            // Providers without sky get nether sky effects; all others get overworld effects.
            type.put("effects", provider.noSky() ? "minecraft:the_nether" : "minecraft:overworld");
            type.put("ambient_light", 0.0D);
            type.put("piglin_safe", false);
            type.put("has_raids", false);
            type.put("monster_spawn_light_level", 0);
            type.put("monster_spawn_block_light_limit", 0);
            pack.json("data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json", type);

            var settings = new LinkedHashMap<String, Object>();
            settings.put("biome", ModernContentBridge.id(dimension.biome()).toString());
            // A single air layer places no blocks of its own, so the level's terrain has to come
            // from original population.
            settings.put("layers", List.of(Map.of("block", "minecraft:air", "height", 1)));
            settings.put("lakes", false);
            settings.put("features", false);
            settings.put("structure_overrides", List.of());
            pack.json("data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json", Map.of(
                    "type", id.toString(),
                    "generator", Map.of("type", "minecraft:flat", "settings", settings)));
        }
    }
}
