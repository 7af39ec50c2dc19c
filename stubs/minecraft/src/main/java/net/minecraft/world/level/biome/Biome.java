package net.minecraft.world.level.biome;

import com.mojang.serialization.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a biome (known by its registry key). */
public class Biome {
    public static final Codec<Holder<Biome>> f_47431_ = input -> BuiltInRegistries.BIOMES.m_246971_(
            ResourceKey.m_135785_(Registries.f_256952_, ResourceLocation.parse(String.valueOf(input))));
}
