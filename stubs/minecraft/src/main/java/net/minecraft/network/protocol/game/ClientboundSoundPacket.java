package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's sound played at a point packet. */
public record ClientboundSoundPacket(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, double x, double y, double z, float volume, float pitch) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5689_(this); }
}
