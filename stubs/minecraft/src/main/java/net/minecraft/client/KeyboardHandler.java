package net.minecraft.client;

import com.mojang.blaze3d.platform.*;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.*;

/** Stand-in for Minecraft 1.20.1's keyboard callback: a key event reaches the screen or the key mappings. */
public class KeyboardHandler {
    private final Minecraft minecraft;
    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }
}
