package net.minecraftforge.network.simple;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraft.client.*;
import net.minecraft.network.*;
import net.minecraft.network.protocol.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.server.network.*;
import net.minecraftforge.network.*;

/**
 * Stand-in for Forge's indexed message channel. Messages are encoded to bytes and decoded on the receiving side:
 * to the server on its thread, to a player through that player's connection (the integrated client's task queue).
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new ConcurrentHashMap<>();
    /**
     * Each encoded message is recorded here as direction, index and simple class name; Forge's
     * SimpleChannel has no such list.
     */
    public final List<String> log = new ArrayList<>();
    public SimpleChannel(ResourceLocation name) { this.name = name; }
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        void handle(byte[] bytes, NetworkEvent.Context context) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(bytes);
            buffer.readByte();
            handler.accept(decoder.apply(buffer), () -> context);
        }
    }
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Codec<M> codec = new Codec<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, codec);
        byType.put(type, codec);
    }
    @SuppressWarnings("unchecked") private <M> byte[] encode(M message, NetworkDirection direction) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " cannot go " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(codec.index());
        codec.encoder().accept(message, buffer);
        synchronized (log) { log.add(direction + " " + codec.index() + " " + message.getClass().getSimpleName()); }
        return buffer.array();
    }
    private void receive(byte[] bytes, NetworkEvent.Context context) { byIndex.get((int) bytes[0]).handle(bytes, context); }
    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = minecraft == null ? null : minecraft.m_91092_();
        // Without an integrated server or a local player, the message is dropped silently, and it
        // is decoded in-process rather than sent over a network; Forge sends it over the client's
        // connection, so a remote server also receives it.
        if (server == null || minecraft.f_91074_ == null) return;
        server.m_18707_(() -> {
            ServerPlayer sender = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
            if (sender != null) receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
        });
    }
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.players() == null) { sendToServer(message); return; }
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer player : target.players().get()) {
            ServerGamePacketListenerImpl connection = player.f_8924_.m_6846_().connection(player);
            if (connection != null) connection.m_9829_(new Delivery(this, bytes));
        }
    }
    public record Delivery(SimpleChannel channel, byte[] bytes) implements Packet<ClientGamePacketListener> {
        @Override public void m_5797_(ClientGamePacketListener handler) {
            channel.receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }
}
