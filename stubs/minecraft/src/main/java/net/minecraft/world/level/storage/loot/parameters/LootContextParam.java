package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: a named, typed loot parameter. */
public record LootContextParam<T>(ResourceLocation name) {}
