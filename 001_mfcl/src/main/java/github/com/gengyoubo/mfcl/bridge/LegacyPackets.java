package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Captures, encodes and replays the messages legacy mods send through FML's SimpleNetworkWrapper.
 * LegacyNetworkAdapter routes every wrapper construction, registration and send here, since the
 * legacy runtime has no connection of its own.
 */
public final class LegacyPackets {
    /** One encoded legacy message: the wrapper's channel, the message's discriminator, its bytes. */
    public record Message(String channel, int discriminator, byte[] payload) {}

    /** A server-side gate for one kind of client message; true means handled and allowed. */
    @FunctionalInterface
    public interface ServerCheck {
        boolean prepare(Object packet, Object player, LegacyDeviceContainers.Descriptor device) throws Exception;
    }

    /** What one wrapper's constructor and registerMessage calls declared. */
    private static final class Channel {
        final String name;
        final Map<Class<?>, Integer> ids = new ConcurrentHashMap<>();
        final Map<Integer, Class<?>> types = new ConcurrentHashMap<>();
        /** Keyed "SIDE|discriminator"; a handler class is replaced by its instance on first use. */
        final Map<String, Object> handlers = new ConcurrentHashMap<>();

        Channel(String name) { this.name = name; }
    }

    private static final Map<Object, Channel> WRAPPERS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();
    private static final Map<ClassLoader, List<ServerCheck>> CHECKS = new ConcurrentHashMap<>();
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();
    /** The player whose client message is being handled, so handlers can look themselves up. */
    private static final ThreadLocal<Object> SENDER = new ThreadLocal<>();
    private static volatile Consumer<Message> clientSink;

    private LegacyPackets() {}

    /**
     * Collects the messages addressed to its recipients (broadcasts reach every recipient) while it
     * is the thread's open scope. Scopes nest; an addressed message goes to the innermost scope
     * that has its recipient.
     */
    public static final class Scope implements AutoCloseable {
        private final Scope outer = CURRENT.get();
        private final Set<UUID> recipients;
        private final Predicate<Object> completion;
        private final List<Message> all = new ArrayList<>();
        private final Map<UUID, List<Message>> addressed = new LinkedHashMap<>();
        private Object request;

        private Scope(Set<UUID> recipients, Predicate<Object> completion) {
            this.recipients = Set.copyOf(recipients);
            this.completion = completion;
            CURRENT.set(this);
        }

        public List<Message> messages() { return List.copyOf(all); }

        public List<Message> messages(UUID recipient) {
            return List.copyOf(addressed.getOrDefault(recipient, List.of()));
        }

        /** The first client message the scan predicate accepted, or null. */
        public Object scanRequest() { return request; }

        /** A null target is a broadcast, which every scope on the chain also sees. */
        private boolean offer(Message message, UUID target) {
            if (target != null && !recipients.contains(target)) return false;
            all.add(message);
            for (UUID recipient : target == null ? recipients : Set.of(target))
                addressed.computeIfAbsent(recipient, ignored -> new ArrayList<>()).add(message);
            return target != null;
        }

        @Override
        public void close() {
            if (outer == null) CURRENT.remove();
            else CURRENT.set(outer);
        }
    }

    public static Scope capture(UUID player) { return new Scope(Set.of(player), null); }

    public static Scope captureFor(Set<UUID> recipients) { return new Scope(recipients, null); }

    /** Like capture, and also keeps the first client-to-server message that isCompletion accepts. */
    public static Scope captureScan(UUID player, Predicate<Object> isCompletion) {
        return new Scope(Set.of(player), isCompletion);
    }

    /** Registers a server gate for the runtime of this loader; a client message passes when one accepts it. */
    public static void allowServer(ClassLoader loader, ServerCheck check) {
        CHECKS.computeIfAbsent(loader, ignored -> new CopyOnWriteArrayList<>()).add(check);
    }

    /** Where legacy client code's sendToServer goes when no scan scope takes it. */
    public static void clientSink(Consumer<Message> sink) { clientSink = sink; }

    /** Encodes a message of the wrapper; side is the side that must have a handler for it. */
    public static Message encode(Object wrapper, Object legacyPacket, String side) throws Exception {
        Channel channel = WRAPPERS.get(wrapper);
        if (channel == null) throw new IllegalArgumentException("Unknown legacy network wrapper " + wrapper);
        return encode(channel, legacyPacket, side);
    }

    private static Message encode(Channel channel, Object packet, String side) throws Exception {
        Integer id = channel.ids.get(packet.getClass());
        if (id == null)
            throw new IllegalArgumentException(packet.getClass().getName() + " is not registered on " + channel.name);
        if (side != null && !channel.handlers.containsKey(side + "|" + id))
            throw new IllegalArgumentException("No " + side + " handler for " + packet.getClass().getName());
        ClassLoader loader = packet.getClass().getClassLoader();
        Class<?> buffers = loader.loadClass("io.netty.buffer.Unpooled");
        Class<?> bufferType = loader.loadClass("io.netty.buffer.ByteBuf");
        Object buffer = buffers.getMethod("buffer").invoke(null);
        loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage").getMethod("toBytes", bufferType)
                .invoke(packet, buffer);
        byte[] payload = new byte[(Integer) bufferType.getMethod("readableBytes").invoke(buffer)];
        bufferType.getMethod("readBytes", byte[].class).invoke(buffer, payload);
        return new Message(channel.name, id, payload);
    }

    /** Rebuilds the legacy message and finds the handler the given side registered for it. */
    private static Object[] decode(ClassLoader loader, Message message, String side) throws Exception {
        Channel channel = CHANNELS.get(message.channel());
        Class<?> type = channel == null ? null : channel.types.get(message.discriminator());
        Object handler = type == null ? null : channel.handlers.get(side + "|" + message.discriminator());
        if (handler == null) throw new IllegalArgumentException("No " + side + " handler for legacy message "
                + message.channel() + "#" + message.discriminator());
        if (handler instanceof Class<?> handlerType) {
            var constructor = handlerType.getDeclaredConstructor();
            constructor.setAccessible(true);
            handler = constructor.newInstance();
            channel.handlers.put(side + "|" + message.discriminator(), handler);
        }
        var constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object packet = constructor.newInstance();
        Class<?> bufferType = loader.loadClass("io.netty.buffer.ByteBuf");
        Object buffer = loader.loadClass("io.netty.buffer.Unpooled").getMethod("wrappedBuffer", byte[].class)
                .invoke(null, message.payload());
        loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage").getMethod("fromBytes", bufferType)
                .invoke(packet, buffer);
        return new Object[] { channel, packet, handler };
    }

    /** Runs the handler and returns its reply message, or null. */
    private static Object handle(ClassLoader loader, Object handler, Object packet, Object netHandler, String side)
            throws Exception {
        Class<?> sideType = loader.loadClass("cpw.mods.fml.relauncher.Side");
        Class<?> contextType = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.MessageContext");
        Object context = contextType.getConstructor(loader.loadClass("net.minecraft.network.INetHandler"), sideType)
                .newInstance(netHandler, sideType.getField(side).get(null));
        Class<?> messageType = loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessage");
        return loader.loadClass("cpw.mods.fml.common.network.simpleimpl.IMessageHandler")
                .getMethod("onMessage", messageType, contextType).invoke(handler, packet, context);
    }

    /**
     * Handles a client message on the server as if the legacy player had sent it. It must pass a
     * registered gate first; device is the menu the player has open, or null. A reply goes to the
     * player like any other send.
     */
    public static void receiveServer(LegacyServices services, Message message, Object legacyPlayer,
            LegacyDeviceContainers.Descriptor openDeviceOrNull) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Object[] decoded = decode(loader, message, "SERVER");
            boolean allowed = false;
            for (ServerCheck check : CHECKS.getOrDefault(loader, List.of())) {
                if (check.prepare(decoded[1], legacyPlayer, openDeviceOrNull)) { allowed = true; break; }
            }
            if (!allowed) throw new IllegalArgumentException("Legacy client message is not allowed: "
                    + decoded[1].getClass().getName());
            Object previous = SENDER.get();
            SENDER.set(legacyPlayer);
            try {
                Object reply = handle(loader, decoded[2], decoded[1],
                        legacyPlayer.getClass().getField("field_71135_a").get(legacyPlayer), "SERVER");
                if (reply != null) deliver(encode((Channel) decoded[0], reply, "CLIENT"), services.uniqueId(legacyPlayer));
            } finally {
                if (previous == null) SENDER.remove();
                else SENDER.set(previous);
            }
            return null;
        });
    }

    /** Hands a server message to the legacy client's handler; a reply goes to the client sink. */
    public static void receiveClient(LegacyServices services, Message message) throws Exception {
        services.items().inLegacy(() -> {
            services.containers().preparePlayer();
            Object[] decoded = decode(services.loader(), message, "CLIENT");
            // The legacy client has no connection, so its handlers get no net handler.
            Object reply = handle(services.loader(), decoded[2], decoded[1], null, "CLIENT");
            Consumer<Message> sink = clientSink;
            if (reply != null && sink != null) sink.accept(encode((Channel) decoded[0], reply, "SERVER"));
            return null;
        });
    }

    private static void deliver(Message message, UUID target) {
        for (Scope scope = CURRENT.get(); scope != null; scope = scope.outer)
            if (scope.offer(message, target)) return;
    }

    /** Adapter hook: a SimpleNetworkWrapper was constructed for this channel. */
    public static void channel(Object wrapper, String name) {
        WRAPPERS.put(wrapper, CHANNELS.computeIfAbsent(name, Channel::new));
    }

    /** Adapter hook: registerMessage(handler class or instance, message type, discriminator, side). */
    public static void registered(Object wrapper, Object handler, Class<?> type, int discriminator, Object side) {
        Channel channel = WRAPPERS.get(wrapper);
        if (channel == null) return;
        channel.ids.put(type, discriminator);
        channel.types.put(discriminator, type);
        channel.handlers.put(side + "|" + discriminator, handler);
    }

    /**
     * Adapter hook for every send method of the wrapper; kind is the method name and target the
     * player, point or dimension it names. Always true: the legacy runtime has no connection, so
     * the original send must not run.
     */
    public static boolean send(Object wrapper, Object packet, Object target, String kind) {
        Channel channel = WRAPPERS.get(wrapper);
        if (channel == null) return true;
        try {
            if (kind.equals("sendToServer")) {
                for (Scope scope = CURRENT.get(); scope != null; scope = scope.outer) {
                    if (scope.completion != null && scope.request == null && scope.completion.test(packet)) {
                        scope.request = packet;
                        return true;
                    }
                }
                Consumer<Message> sink = clientSink;
                if (sink != null) sink.accept(encode(channel, packet, "SERVER"));
                return true;
            }
            Message message = encode(channel, packet, "CLIENT");
            UUID player = kind.equals("sendTo") ? (UUID) target.getClass().getClassLoader()
                    .loadClass("net.minecraft.entity.Entity").getMethod("func_110124_au").invoke(target) : null;
            deliver(message, player);
            return true;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot capture legacy message " + packet.getClass().getName(), failure);
        }
    }

    /** World.getEntityByID on bound worlds: the sending player, then the world's players. */
    public static Object serverEntity(Object world, int entityId) {
        try {
            Object sender = SENDER.get();
            if (sender != null && LegacyObjects.entityId(sender) == entityId) return sender;
            for (Object player : players(world)) if (LegacyObjects.entityId(player) == entityId) return player;
            return null;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot look up legacy entity " + entityId, failure);
        }
    }

    /** World.getPlayerEntityByName on bound worlds: the sending player, then the world's players. */
    public static Object serverPlayer(Object world, String name) {
        try {
            Object sender = SENDER.get();
            if (sender != null && LegacyObjects.playerName(sender).equals(name)) return sender;
            for (Object player : players(world)) if (LegacyObjects.playerName(player).equals(name)) return player;
            return null;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot look up legacy player " + name, failure);
        }
    }

    private static List<?> players(Object world) throws Exception {
        return (List<?>) world.getClass().getClassLoader().loadClass("net.minecraft.world.World")
                .getField("field_73010_i").get(world);
    }
}
