package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1's slot packet: container 0 is the player inventory (with the selected hotbar slot), others the open menu. */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack stack, int selected) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5735_(this); }
}
