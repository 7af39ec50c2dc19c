package net.minecraft.client.multiplayer;

import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the client's world. */
public class WorldClient extends World {
    public WorldClient(WorldProvider provider) { super(provider, true); }
}
