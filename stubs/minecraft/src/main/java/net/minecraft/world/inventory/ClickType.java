package net.minecraft.world.inventory;

/** Stand-in for Minecraft 1.20.1: kinds of slot clicks (exactly these seven). */
public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
