package net.minecraft.world;

/** Stand-in for Minecraft 1.7.10: the overworld provider. */
public class WorldProviderSurface extends WorldProvider {
}
