package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's move to another dimension packet. */
public record ClientboundRespawnPacket(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_7992_(this); }
}
