package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: how a block is drawn. */
public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
