package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's level clock packet. */
public record ClientboundSetTimePacket(long gameTime, long dayTime) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5516_(this); }
}
