package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1: game difficulty. */
public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
