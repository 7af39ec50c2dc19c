package net.minecraft.server.network;

import java.util.*;
import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.network.protocol.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.chunk.*;

/**
 * Stand-in for Minecraft 1.20.1's server side of a player's connection. The client end is an in-process sink; what
 * the client has been sent (level, position, inventory, block entities) is tracked here so changes are sent once.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final ServerPlayer f_9743_;
    private final Consumer<Packet<?>> client;
    public final List<Packet<?>> undelivered = new ArrayList<>();
    private ServerLevel sentLevel;
    private double[] sentPosition = new double[3];
    private final List<ItemStack> sentSlots = new ArrayList<>(), sentMenuSlots = new ArrayList<>();
    private Object sentMenu;
    private final Set<BlockPos> sentBlockEntities = new HashSet<>();
    private final Set<Long> sentChunks = new HashSet<>();
    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Packet<?>> client) { this.f_9743_ = player; this.client = client; }
    /**
     * When there is no client, packets queue in undelivered and any beyond 1024 are dropped,
     * instead of going over a network.
     */
    public void m_9829_(Packet<?> packet) {
        if (client != null) client.accept(packet);
        else if (undelivered.size() < 1024) undelivered.add(packet);
    }
    public void sync() {
        if (client == null) return;
        ServerLevel level = f_9743_.m_284548_();
        if (level != sentLevel) {
            sentLevel = level;
            sentBlockEntities.clear();
            sentChunks.clear();
            m_9829_(new ClientboundRespawnPacket(level.m_46472_()));
            sentPosition = null;
        }
        double[] position = {f_9743_.m_20185_(), f_9743_.m_20186_(), f_9743_.m_20189_()};
        if (sentPosition == null || !java.util.Arrays.equals(position, sentPosition)) {
            sentPosition = position;
            m_9829_(new ClientboundPlayerPositionPacket(position[0], position[1], position[2], f_9743_.m_146908_(), f_9743_.m_146909_()));
        }
        // Time is sent on every sync, whereas Minecraft sends it once every 20 ticks.
        m_9829_(new ClientboundSetTimePacket(level.m_46467_(), level.m_46468_()));
        Inventory inventory = f_9743_.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (slot < sentSlots.size() && ItemStack.m_41728_(stack, sentSlots.get(slot))) continue;
            while (sentSlots.size() <= slot) sentSlots.add(ItemStack.f_41583_);
            sentSlots.set(slot, stack.m_41777_());
            m_9829_(new ClientboundContainerSetSlotPacket(0, slot, stack.m_41777_(), inventory.f_35977_));
        }
        var menu = f_9743_.f_36096_;
        if (menu != sentMenu) sentMenuSlots.clear();
        sentMenu = menu;
        for (int slot = 0; menu != f_9743_.f_36095_ && slot < menu.f_38839_.size(); slot++) {
            ItemStack stack = menu.m_38853_(slot).m_7993_();
            if (slot < sentMenuSlots.size() && ItemStack.m_41728_(stack, sentMenuSlots.get(slot))) continue;
            while (sentMenuSlots.size() <= slot) sentMenuSlots.add(ItemStack.f_41583_);
            sentMenuSlots.set(slot, stack.m_41777_());
            m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, slot, stack.m_41777_(), inventory.f_35977_));
        }
        for (LevelChunk chunk : level.loadedChunks()) {
            if (sentChunks.add(chunk.m_7697_().m_45588_())) sendChunk(level, chunk);
            for (BlockEntity entity : List.copyOf(chunk.m_62954_().values())) {
                if (!sentBlockEntities.contains(entity.m_58899_())) blockChanged(level, entity.m_58899_(), entity.m_58900_());
            }
        }
    }
    public void blockChanged(ServerLevel level, BlockPos pos, BlockState state) {
        if (level != sentLevel) return;
        m_9829_(new ClientboundBlockUpdatePacket(pos.m_7949_(), state));
        BlockEntity entity = level.m_7702_(pos);
        if (entity == null) { sentBlockEntities.remove(pos); return; }
        Packet<?> packet = entity.m_58483_();
        m_9829_(packet != null ? packet : ClientboundBlockEntityDataPacket.m_195640_(entity));
        sentBlockEntities.add(pos.m_7949_());
    }
    public void biomesChanged(ServerLevel level, LevelChunk chunk) {
        if (level == sentLevel && sentChunks.contains(chunk.m_7697_().m_45588_())) sendChunk(level, chunk);
    }
    public void sound(ServerLevel level, Level.PlayedSound sound) {
        if (level != sentLevel || sound.except() == f_9743_) return;
        m_9829_(new ClientboundSoundPacket(sound.sound(), sound.source(), sound.x(), sound.y(), sound.z(), sound.volume(), sound.pitch()));
    }
    private void sendChunk(ServerLevel level, LevelChunk chunk) {
        LevelChunkSection[] sections = chunk.m_7103_();
        BlockState[][] states = new BlockState[sections.length][4096];
        for (int index = 0; index < sections.length; index++) {
            for (int i = 0; i < 4096; i++) states[index][i] = sections[index].m_62982_(i & 15, i >> 8, i >> 4 & 15);
        }
        @SuppressWarnings("unchecked")
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>[] biomes = new net.minecraft.core.Holder[sections.length * 64];
        int qx = chunk.m_7697_().f_45578_ << 2, qy = chunk.m_151568_(0) << 2, qz = chunk.m_7697_().f_45579_ << 2;
        for (int i = 0; i < biomes.length; i++) biomes[i] = chunk.m_203495_(qx + (i & 3), qy + (i >> 4), qz + (i >> 2 & 3));
        m_9829_(new ClientboundLevelChunkWithLightPacket(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_,
                chunk.m_151568_(0), states, biomes));
        for (BlockEntity entity : List.copyOf(chunk.m_62954_().values())) blockChanged(level, entity.m_58899_(), entity.m_58900_());
    }
    /**
     * The position is taken as sent, without Minecraft's speed, collision or pending-teleport
     * checks.
     */
    @Override public void m_7185_(ServerboundMovePlayerPacket packet) {
        if (packet.f_134125_) {
            f_9743_.m_6034_(packet.f_134119_, packet.f_134120_, packet.f_134121_);
            sentPosition = new double[] {packet.f_134119_, packet.f_134120_, packet.f_134121_};
        }
        if (packet.f_134126_) { f_9743_.m_146922_(packet.f_134122_); f_9743_.m_146926_(packet.f_134123_); }
    }
    @Override public void m_5964_(ServerboundPlayerCommandPacket packet) {
        // Only sneaking is handled; sprinting, leaving a bed and the other actions that Minecraft
        // handles are ignored.
        switch (packet.m_134091_()) {
            case PRESS_SHIFT_KEY -> f_9743_.m_20260_(true);
            case RELEASE_SHIFT_KEY -> f_9743_.m_20260_(false);
            default -> { }
        }
    }
}
