package net.minecraft.network.protocol.game;

import net.minecraft.core.*;
import net.minecraft.network.protocol.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1's chunk data packet: every section's states, index = y << 8 | z << 4 | x, and biome cells, index = quartY << 4 | z << 2 | x. */
public record ClientboundLevelChunkWithLightPacket(int x, int z, int minSection, BlockState[][] sections, Holder<Biome>[] biomes)
        implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_183388_(this); }
}
