package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's block state change packet. */
public record ClientboundBlockUpdatePacket(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5943_(this); }
}
