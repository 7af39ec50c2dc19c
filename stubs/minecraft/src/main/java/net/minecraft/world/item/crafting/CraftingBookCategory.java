package net.minecraft.world.item.crafting;

/** Stand-in for Minecraft 1.20.1: recipe book tabs of crafting recipes. */
public enum CraftingBookCategory { BUILDING, REDSTONE, EQUIPMENT, MISC }
