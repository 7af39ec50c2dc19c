package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft 1.20.1: slab positions. */
public enum SlabType { TOP, BOTTOM, DOUBLE }
