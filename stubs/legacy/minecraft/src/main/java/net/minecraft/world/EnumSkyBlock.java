package net.minecraft.world;

/** Stand-in for Minecraft 1.7.10: the two light kinds. */
public enum EnumSkyBlock { Sky, Block }
