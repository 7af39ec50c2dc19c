package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1: item use animations. */
public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
