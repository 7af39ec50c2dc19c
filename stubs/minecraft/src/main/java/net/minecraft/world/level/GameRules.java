package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1: game rules (the stand-in runs every world with the defaults). */
public class GameRules {}
