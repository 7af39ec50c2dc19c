package net.minecraft.core.registries;

import com.mojang.serialization.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.levelgen.presets.*;

/** Stand-in for Minecraft 1.20.1: the built-in registries (the stand-in also keeps world presets here). */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> f_257047_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")), null);
    public static final MappedRegistry<Block> f_256975_ = add(Registries.f_256747_, "air");
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_, "air");
    public static final MappedRegistry<EntityType<?>> f_256780_ = add(Registries.f_256939_, "pig");
    public static final MappedRegistry<MenuType<?>> f_256818_ = add(Registries.f_256798_, null);
    public static final MappedRegistry<BlockEntityType<?>> f_257049_ = add(Registries.f_256922_, null);
    public static final MappedRegistry<Codec<? extends BiomeSource>> f_256763_ = add(Registries.f_256826_, null);
    public static final MappedRegistry<CreativeModeTab> f_279662_ = add(Registries.f_279569_, null);
    public static final MappedRegistry<RecipeSerializer<?>> f_256769_ = add(Registries.f_256764_, null);
    public static final MappedRegistry<RecipeType<?>> f_256990_ = add(Registries.f_256954_, null);
    public static final MappedRegistry<WorldPreset> WORLD_PRESETS = add(Registries.f_256729_, null);
    public static final MappedRegistry<Biome> BIOMES = add(Registries.f_256952_, null);
    static {
        Items.f_41852_.hashCode();
        EntityType.f_20510_.hashCode();
        BlockEntityType.f_58918_.hashCode();
        WorldPresets.f_226438_.hashCode();
        RecipeType.f_44107_.hashCode();
        // Each tab comes from a bare builder, where vanilla sets a title, an icon and display
        // items.
        for (String tab : List.of("building_blocks", "functional_blocks", "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks", "ingredients"))
            f_279662_.register(new ResourceLocation("minecraft", tab), CreativeModeTab.builder().m_257652_());
        f_256763_.register(new ResourceLocation("minecraft", "fixed"), FixedBiomeSource.f_48252_);
        // This codec ignores its input and always yields a fixed single-biome source, unlike
        // vanilla's multi-noise source.
        f_256763_.register(new ResourceLocation("minecraft", "multi_noise"), input -> new FixedBiomeSource(BIOMES.m_246971_(Biomes.f_48202_)));
        // Only these five biomes exist, each a default Biome, unlike vanilla's data-driven biome
        // registry.
        for (ResourceKey<Biome> biome : List.of(Biomes.f_48202_, Biomes.f_48205_, Biomes.f_48203_, Biomes.f_48209_, Biomes.f_48210_)) {
            BIOMES.register(biome.m_135782_(), new Biome());
        }
    }
    private BuiltInRegistries() {}
    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key, String defaultId) {
        return f_257047_.register(key.m_135782_(), new MappedRegistry<>(key, defaultId == null ? null : new ResourceLocation("minecraft", defaultId)));
    }
}
