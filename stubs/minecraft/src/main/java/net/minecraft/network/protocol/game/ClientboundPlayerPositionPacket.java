package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's server-side move of the player packet. */
public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5612_(this); }
}
