package net.minecraft.world.entity.player;

/** Stand-in for Minecraft 1.20.1: player abilities. */
public class Abilities { public boolean f_35937_; }
