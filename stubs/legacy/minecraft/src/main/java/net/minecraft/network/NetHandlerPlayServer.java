package net.minecraft.network;

import net.minecraft.entity.player.*;

/** Stand-in for Minecraft 1.7.10: a server player's connection handler. */
public class NetHandlerPlayServer implements INetHandler {
    public EntityPlayerMP field_147369_b;
}
