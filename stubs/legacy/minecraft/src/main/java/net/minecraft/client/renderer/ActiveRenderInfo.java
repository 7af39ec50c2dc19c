package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.7.10: the camera rotation terms that face particles to the viewer. */
public class ActiveRenderInfo {
    public static float rotationX, rotationXZ, rotationZ, rotationYZ, rotationXY;
}
