package net.minecraft.client.particle;

/** Stand-in for Minecraft 1.7.10: only the interpolated camera position particles draw relative to. */
public class EntityFX {
    public static double interpPosX, interpPosY, interpPosZ;
}
