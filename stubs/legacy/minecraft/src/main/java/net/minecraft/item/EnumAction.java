package net.minecraft.item;

/** Stand-in for Minecraft 1.7.10: what holding right-click with an item does (lower-case constant names). */
public enum EnumAction { none, eat, drink, block, bow }
