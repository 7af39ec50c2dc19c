package net.minecraft.network.protocol.game;

import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.network.protocol.*;
import net.minecraft.world.level.block.entity.*;

/** Stand-in for Minecraft 1.20.1's block entity sync packet: position, type and the entity's update tag. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;
    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        // Keeps an empty tag; Minecraft stores null instead, so its getter returns null for an
        // empty update tag.
        this.tag = tag;
    }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_58903_(), blockEntity.m_5995_());
    }
    @Override public void m_5797_(ClientGamePacketListener handler) { handler.m_5682_(this); }
    public BlockPos m_131708_() { return pos; }
    public BlockEntityType<?> m_195643_() { return type; }
    public CompoundTag m_131711_() { return tag; }
}
