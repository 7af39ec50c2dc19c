package net.minecraftforge.client;

/** Stand-in for Forge 1.7.10: holds the world render pass. */
public class ForgeHooksClient {
    static int renderPass = -1;

    public static void setRenderPass(int pass) { renderPass = pass; }
}
