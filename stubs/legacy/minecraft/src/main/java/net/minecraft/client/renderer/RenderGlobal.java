package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.7.10: the world renderer (only passed along to render events). */
public class RenderGlobal {
}
