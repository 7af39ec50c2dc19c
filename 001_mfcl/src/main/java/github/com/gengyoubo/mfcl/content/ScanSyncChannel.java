package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyItemUse;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel: legacy packets go to the legacy client, and scans and legacy packets
 * from the legacy client come back to the server player that sent them.
 */
public final class ScanSyncChannel {
    private static final String VERSION = "1";
    /** The host's own cap on a custom payload (1 MiB); a bigger legacy payload is refused on read. */
    private static final int PAYLOAD_LIMIT = 1 << 20;
    private static SimpleChannel channel;

    private ScanSyncChannel() {
    }

    /** A thaumometer scan as the legacy client reported it, with the research prefix it used. */
    public record ScanMessage(byte type, int id, int meta, int entityId, String phenomena, String prefix) {}

    private record ToClient(LegacyPackets.Message message) {}

    private record ToServer(LegacyPackets.Message message) {}

    /** Runs once; both physical sides register the same messages in the same order. */
    static synchronized void register() {
        if (channel != null) return;
        channel = NetworkRegistry.newSimpleChannel(ResourceLocation.fromNamespaceAndPath("mfcl", "scan_sync"),
            () -> VERSION, VERSION::equals, VERSION::equals);
        channel.registerMessage(0, ScanMessage.class, ScanSyncChannel::writeScan,
            ScanSyncChannel::readScan, ScanSyncChannel::handleScan);
        channel.registerMessage(1, ToClient.class, (packet, buffer) -> write(packet.message(), buffer),
            buffer -> new ToClient(read(buffer)), ScanSyncChannel::handleClient);
        channel.registerMessage(2, ToServer.class, (packet, buffer) -> write(packet.message(), buffer),
            buffer -> new ToServer(read(buffer)), ScanSyncChannel::handleServer);
        // What legacy client code sends to its server (a GUI button, a book page) leaves here.
        LegacyPackets.clientSink(ScanSyncChannel::sendLegacyPacket);
    }

    private static SimpleChannel channel() {
        if (channel == null) throw new IllegalStateException("MFCL network channel is not registered");
        return channel;
    }

    public static void sendToPlayer(ServerPlayer player, LegacyPackets.Message message) {
        channel().send(PacketDistributor.PLAYER.with(() -> player), new ToClient(message));
    }

    static void sendToServer(LegacyItemUse.Scan scan, String prefix) {
        channel().sendToServer(new ScanMessage(scan.type(), scan.id(), scan.meta(), scan.entityId(),
            scan.phenomena(), prefix));
    }

    public static void sendLegacyPacket(LegacyPackets.Message message) {
        channel().sendToServer(new ToServer(message));
    }

    private static void write(LegacyPackets.Message message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.channel(), 64);
        buffer.m_130130_(message.discriminator());
        buffer.m_130087_(message.payload());
    }

    private static LegacyPackets.Message read(FriendlyByteBuf buffer) {
        return new LegacyPackets.Message(buffer.m_130136_(64), buffer.m_130242_(), buffer.m_130101_(PAYLOAD_LIMIT));
    }

    private static void writeScan(ScanMessage scan, FriendlyByteBuf buffer) {
        buffer.writeByte(scan.type());
        buffer.writeInt(scan.id());
        buffer.writeInt(scan.meta());
        buffer.writeInt(scan.entityId());
        // phenomena is null for block, item and entity scans.
        buffer.writeBoolean(scan.phenomena() != null);
        if (scan.phenomena() != null) buffer.m_130072_(scan.phenomena(), 256);
        buffer.m_130072_(scan.prefix(), 32);
    }

    private static ScanMessage readScan(FriendlyByteBuf buffer) {
        byte type = buffer.readByte();
        int id = buffer.readInt();
        int meta = buffer.readInt();
        int entity = buffer.readInt();
        String phenomena = buffer.readBoolean() ? buffer.m_130136_(256) : null;
        return new ScanMessage(type, id, meta, entity, phenomena, buffer.m_130136_(32));
    }

    /** applyServerScan checks the scan against what the sender is really holding. */
    private static void handleScan(ScanMessage scan, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context network = context.get();
        ServerPlayer sender = network.getSender();
        if (sender != null) network.enqueueWork(() -> {
            ModernContentBridge bridge = ModernContentBridge.active();
            if (bridge != null) bridge.applyServerScan(sender, scan);
        });
        network.setPacketHandled(true);
    }

    /** While a legacy device menu is open its container gets the packet; otherwise the player does. */
    private static void handleServer(ToServer packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context network = context.get();
        ServerPlayer sender = network.getSender();
        if (sender != null) network.enqueueWork(() -> {
            ModernContentBridge bridge = ModernContentBridge.active();
            if (bridge == null) return;
            if (sender.f_36096_ instanceof LegacyDeviceMenu menu) menu.receivePacket(sender, packet.message());
            else bridge.applyServerLegacyMessage(sender, packet.message());
        });
        network.setPacketHandled(true);
    }

    /** Runs the legacy client handler on the client thread; a failing packet is logged, not fatal. */
    private static void handleClient(ToClient packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context network = context.get();
        network.enqueueWork(() -> {
            ModernContentBridge bridge = ModernContentBridge.active();
            if (bridge == null) return;
            try {
                LegacyPackets.receiveClient(bridge.services(), packet.message());
            } catch (Exception failure) {
                LogUtils.getLogger().error("MFCL legacy client packet {}#{} failed",
                    packet.message().channel(), packet.message().discriminator(), failure);
            }
        });
        network.setPacketHandled(true);
    }
}
