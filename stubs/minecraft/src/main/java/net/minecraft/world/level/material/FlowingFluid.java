package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1: a fluid that flows (water, lava). */
public class FlowingFluid extends Fluid {}
