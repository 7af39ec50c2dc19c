package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft 1.20.1's resource reload participant. */
public interface PreparableReloadListener {}
