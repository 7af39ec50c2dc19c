package net.minecraft.client.multiplayer;

import com.mojang.authlib.*;
import java.nio.charset.*;
import java.util.*;
import java.util.function.*;
import net.minecraft.client.*;
import net.minecraft.client.player.*;
import net.minecraft.client.resources.sounds.*;
import net.minecraft.core.*;
import net.minecraft.network.protocol.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.server.network.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.chunk.*;

/** Stand-in for Minecraft 1.20.1's client end of the connection to the (integrated, in-process) server. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final GameProfile profile;
    public ClientPacketListener(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
        // Every session uses the fixed profile Dev, with the UUID that offline-mode servers derive
        // from that name.
        this.profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    }
    @SuppressWarnings("unchecked") public void login() {
        server.m_18707_(() -> {
            ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
            player.m_20084_(profile.getId());
            BlockPos spawn = server.m_129783_().m_220360_();
            player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
            server.m_6846_().m_11261_(new ServerGamePacketListenerImpl(player, packet -> minecraft.m_6937_(() ->
                    ((Packet<ClientGamePacketListener>) packet).m_5797_(this))), player);
        }).join();
        minecraft.m_18699_();
    }
    public void logout() {
        server.m_18707_(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(profile.getId());
            if (player != null) server.m_6846_().m_11286_(player);
        }).join();
    }
    public void onServer(Consumer<ServerPlayer> action) {
        server.m_18707_(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(profile.getId());
            if (player != null) action.accept(player);
        });
    }
    @SuppressWarnings("unchecked") public void m_104955_(Packet<?> packet) {
        onServer(player -> ((Packet<ServerGamePacketListener>) packet).m_5797_(server.m_6846_().connection(player)));
    }
    @Override public void m_7992_(ClientboundRespawnPacket packet) {
        ClientLevel level = new ClientLevel(packet.dimension(), server.seed());
        level.soundListeners.add(sound -> minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.sound().m_11660_(),
                sound.source(), sound.volume(), sound.pitch(), sound.x(), sound.y(), sound.z())));
        LocalPlayer player = new LocalPlayer(level, profile);
        player.m_20084_(profile.getId());
        if (minecraft.f_91074_ != null) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                player.m_150109_().m_6836_(slot, minecraft.f_91074_.m_150109_().m_8020_(slot));
            }
        }
        level.m_7967_(player);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = player;
    }
    @Override public void m_5612_(ClientboundPlayerPositionPacket packet) {
        if (minecraft.f_91074_ == null) return;
        minecraft.f_91074_.m_6034_(packet.x(), packet.y(), packet.z());
        minecraft.f_91074_.m_146922_(packet.yRot());
        minecraft.f_91074_.m_146926_(packet.xRot());
    }
    @Override public void m_5516_(ClientboundSetTimePacket packet) {
        if (minecraft.f_91073_ != null) minecraft.f_91073_.setTime(packet.gameTime(), packet.dayTime());
    }
    @Override public void m_5735_(ClientboundContainerSetSlotPacket packet) {
        if (minecraft.f_91074_ == null) return;
        // Minecraft reads id 0 as the inventory menu's slot numbers, -1 as the carried stack and
        // -2 as the raw inventory, and selects hotbar slots by another packet.
        if (packet.containerId() != 0) {
            if (minecraft.f_91074_.f_36096_.f_38840_ == packet.containerId()) minecraft.f_91074_.f_36096_.m_38853_(packet.slot()).m_5852_(packet.stack());
            return;
        }
        minecraft.f_91074_.m_150109_().m_6836_(packet.slot(), packet.stack());
        minecraft.f_91074_.m_150109_().f_35977_ = packet.selected();
    }
    @Override public void m_183388_(ClientboundLevelChunkWithLightPacket packet) {
        if (minecraft.f_91073_ == null) return;
        LevelChunk chunk = minecraft.f_91073_.m_6325_(packet.x(), packet.z());
        for (int index = 0; index < packet.sections().length; index++) {
            for (int i = 0; i < 4096; i++) {
                // Instead of Minecraft's paletted format, each section is a flat 4096-state array
                // indexed y*256 + z*16 + x: index 273 is x 1, y 1, z 1 of the section.
                BlockPos pos = new BlockPos(packet.x() << 4 | i & 15, (packet.minSection() + index) << 4 | i >> 8, packet.z() << 4 | i >> 4 & 15);
                BlockState state = packet.sections()[index][i];
                if (chunk.m_8055_(pos) != state) chunk.m_6978_(pos, state, false);
            }
        }
        int minQuart = packet.minSection() << 2;
        chunk.m_183442_((x, y, z, sampler) -> packet.biomes()[(y - minQuart) << 4 | (z & 3) << 2 | x & 3], null);
    }
    @Override public void m_5943_(ClientboundBlockUpdatePacket packet) {
        if (minecraft.f_91073_ == null) return;
        BlockPos pos = packet.pos();
        minecraft.f_91073_.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_6978_(pos, packet.state(), false);
        BlockEntity entity = minecraft.f_91073_.m_7702_(pos);
        if (entity != null && !entity.m_58903_().m_155262_(packet.state())) minecraft.f_91073_.m_46747_(pos);
    }
    @Override public void m_5682_(ClientboundBlockEntityDataPacket packet) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        BlockEntity entity = level.m_7702_(packet.m_131708_());
        // Minecraft updates only an existing block entity of the packet's type; this stub also
        // creates a missing or mismatched one.
        if (entity == null || entity.m_58903_() != packet.m_195643_()) {
            entity = packet.m_195643_().m_155264_(packet.m_131708_(), level.m_8055_(packet.m_131708_()));
            if (entity == null) return;
            level.m_151523_(entity);
        }
        if (packet.m_131711_() != null) entity.m_142466_(packet.m_131711_());
    }
    @Override public void m_5689_(ClientboundSoundPacket packet) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(packet.sound().m_11660_(), packet.source(), packet.volume(),
                packet.pitch(), packet.x(), packet.y(), packet.z()));
    }
}
