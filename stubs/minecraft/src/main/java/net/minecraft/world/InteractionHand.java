package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1: the two hands. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
