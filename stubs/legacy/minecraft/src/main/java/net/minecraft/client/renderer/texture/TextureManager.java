package net.minecraft.client.renderer.texture;

import net.minecraft.client.renderer.*;
import net.minecraft.util.*;

/** Stand-in for Minecraft 1.7.10: binding a texture just tells the capture hook which one is current. */
public class TextureManager {
    public void bindTexture(ResourceLocation location) { CaptureHook.texture(location.toString()); }
}
