package net.minecraft.world;

import net.minecraft.server.*;

/** Stand-in for Minecraft 1.7.10: a server world. */
public class WorldServer extends World {
    public MinecraftServer mcServer;

    public WorldServer(MinecraftServer server, WorldProvider provider) { super(provider, false); mcServer = server; }
}
