package net.minecraft.world.level.levelgen.presets;

import java.util.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.levelgen.*;

/** Stand-in for Minecraft 1.20.1: the default world preset (overworld, nether, end). */
public final class WorldPresets {
    public static final ResourceKey<WorldPreset> f_226438_ = ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation("minecraft", "normal"));
    static {
        // Registers the preset when this class loads, not through Minecraft's data-driven
        // registry.
        BuiltInRegistries.WORLD_PRESETS.register(f_226438_.m_135782_(),
                new WorldPreset(new WorldDimensions(List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_))));
    }
    private WorldPresets() {}
}
