package net.minecraft.world.item.crafting;

/** Stand-in for Minecraft 1.20.1: recipe book tabs of cooking recipes. */
public enum CookingBookCategory { FOOD, BLOCKS, MISC }
