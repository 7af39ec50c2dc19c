package net.minecraft.client.renderer.entity;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the camera state entity and tile renderers read. */
public class RenderManager {
    public static RenderManager instance = new RenderManager();
    public double renderPosX, renderPosY, renderPosZ;
    public float playerViewY, playerViewX;
    public World worldObj;
}
