package net.minecraft.server.integrated;

import net.minecraft.server.*;

/** Stand-in for Minecraft 1.7.10: the single-player server. */
public class IntegratedServer extends MinecraftServer {
}
