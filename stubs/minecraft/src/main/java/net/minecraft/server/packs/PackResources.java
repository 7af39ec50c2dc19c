package net.minecraft.server.packs;

/** Stand-in for Minecraft 1.20.1's pack contents. */
public interface PackResources {}
