/*
 * Runs the server commands of an older mod environment from the host's Brigadier dispatcher. On
 * the first command registration, commands() builds an old server and player list without running
 * their constructors, sends one server-starting event to each active mod container, and copies the
 * command map that the mods filled. Each name the host does not already own gets a permission
 * check, an executor and a completer. Each of these calls the legacy command through
 * transaction(), which mirrors online players as legacy actors and routes captured chat. When
 * persisting, it also saves changed player data and sends packets afterwards.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockLogic;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * One instance is made per install; the listener keeps it alive, so the cached fields below are
 * shared by every later registration and command call.
 */
public final class LegacyCommands {
    private final ModernContentBridge content;
    /**
     * Set once while commands() runs; the list inside players is refilled by every transaction and
     * emptied again afterwards.
     */
    private Object server;
    private Object players;
    /**
     * Stays null until a build succeeds, so a failed build is retried on the next registration
     * event.
     */
    private Map<String, Object> commands;

    private LegacyCommands(ModernContentBridge content) { this.content = content; }

    /**
     * Nothing legacy is touched here; all the work waits until the host fires
     * RegisterCommandsEvent.
     */
    static void install(ModernContentBridge content) {
        LegacyCommands commands = new LegacyCommands(content);
        MinecraftForge.EVENT_BUS.addListener(commands::register);
    }

    /**
     * Every class name in this file is resolved through this loader, not through the loader of
     * LegacyCommands itself.
     */
    private ClassLoader loader() { return content.services().loader(); }

    private Class<?> type(String name) throws ClassNotFoundException { return loader().loadClass(name); }

    /**
     * If the old environment cannot be built, the failure is logged and no legacy command is
     * registered for this event.
     */
    private void register(RegisterCommandsEvent event) {
        Map<String, Object> found;
        try {
            found = commands();
        } catch (Exception | LinkageError failure) {
            LogUtils.getLogger().error("MFCL could not start original server commands", failure);
            return;
        }
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        for (Map.Entry<String, Object> entry : found.entrySet()) {
            String name = entry.getKey();
            Object command = entry.getValue();
            // Host commands win on a name clash. Because the map is a TreeMap, names are visited
            // in sorted order.
            if (dispatcher.getRoot().getChild(name) != null) {
                LogUtils.getLogger().warn("MFCL skipped original command /{}: the host already owns it", name);
                continue;
            }
            // The bare name runs with empty input. Anything after it arrives as one greedy string,
            // which execute splits on spaces.
            dispatcher.register(Commands.m_82127_(name).requires(source -> permitted(source, command))
                .executes(context -> execute(context, command, name, ""))
                .then(Commands.m_82129_("arguments", StringArgumentType.greedyString())
                    .suggests((context, builder) -> suggest(context, builder, command))
                    .executes(context -> execute(context, command, name, StringArgumentType.getString(context, "arguments")))));
        }
        LogUtils.getLogger().info("MFCL original server commands: {}", found.keySet());
    }

    /**
     * Synchronized so that concurrent registrations share one build; later calls return the cached
     * map.
     */
    private synchronized Map<String, Object> commands() throws Exception {
        if (commands != null) return commands;
        commands = content.services().items().inLegacy(() -> {
            Class<?> serverType = type("net.minecraft.server.MinecraftServer");
            // The old server and player list are allocated without running their constructors
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
            // The concrete integrated types are allocated directly, so no constructor side effects
            // run for the old server or its player list.
            server = allocate.invoke(unsafe, type("net.minecraft.server.integrated.IntegratedServer"));
            // This handler is stored in the server so that mods registering commands during the
            // starting event fill it; its map is read at the end.
            Object manager = type("net.minecraft.command.CommandHandler").getConstructor().newInstance();
            set(serverType, server, "field_71321_q", manager);
            players = allocate.invoke(unsafe, type("net.minecraft.server.integrated.IntegratedPlayerList"));
            set(type("net.minecraft.server.management.ServerConfigurationManager"), players, "field_72404_b", new ArrayList<>());
            set(serverType, server, "field_71318_t", players);
            set(serverType, null, "field_71309_l", server);
            Object loader = type("cpw.mods.fml.common.Loader").getMethod("instance").invoke(null);
            Field controllerField = loader.getClass().getDeclaredField("modController");
            controllerField.setAccessible(true);
            Object controller = controllerField.get(loader);
            // The controller's errors collection is read per mod id, so failures in a mod's
            // handler can be found after it runs.
            Field errorsField = controller.getClass().getDeclaredField("errors");
            errorsField.setAccessible(true);
            // A single event object carries the server to every mod; applyModContainer rebinds it
            // before each dispatch.
            Object event = type("cpw.mods.fml.common.event.FMLServerStartingEvent").getConstructor(Object[].class)
                .newInstance((Object) new Object[] { server });
            Class<?> fmlEvent = type("cpw.mods.fml.common.event.FMLEvent");
            Class<?> modContainer = type("cpw.mods.fml.common.FMLModContainer");
            Method apply = fmlEvent.getMethod("applyModContainer", type("cpw.mods.fml.common.ModContainer"));
            for (Object mod : (List<?>) loader.getClass().getMethod("getActiveModList").invoke(loader)) {
                // Only FMLModContainer instances receive the event; other containers are skipped.
                if (!modContainer.isInstance(mod)) continue;
                String id = (String) mod.getClass().getMethod("getModId").invoke(mod);
                Object errors = errorsField.get(controller);
                // The error count before dispatch lets only new failures be logged; with 2 errors
                // before and 3 after, only the third is reported.
                int before = ((java.util.Collection<?>) errors.getClass().getMethod("get", Object.class)
                    .invoke(errors, id)).size();
                apply.invoke(event, mod);
                modContainer.getMethod("handleModStateEvent", fmlEvent).invoke(mod, event);
                ArrayList<Throwable> failures = new ArrayList<>((java.util.Collection<Throwable>)
                    errors.getClass().getMethod("get", Object.class).invoke(errors, id));
                // A failing handler is logged and the loop goes on, so one mod cannot stop the
                // commands of the others.
                for (Throwable failure : failures.subList(before, failures.size())) {
                    LogUtils.getLogger().warn(
                        "MFCL original server-start handler of {} failed; its other server features may be missing",
                        id, failure);
                }
            }
            // The handler's map is copied into a sorted map, so later changes to it are not seen
            // here.
            return new TreeMap<>((Map<String, Object>) manager.getClass().getMethod("func_71555_a").invoke(manager));
        });
        return commands;
    }

    /**
     * The legacy command decides using a console sender with no bound world. If that call fails,
     * the host source's own m_6761_(4) check decides instead.
     */
    private boolean permitted(CommandSourceStack source, Object command) {
        try {
            return content.services().items().inLegacy(() -> ((Boolean) type("net.minecraft.command.ICommand")
                .getMethod("func_71519_b", type("net.minecraft.command.ICommandSender"))
                .invoke(command, console(source, null))).booleanValue());
        } catch (Exception | LinkageError failure) {
            return source.m_6761_(4);
        }
    }

    /**
     * Returns 1 when the legacy call finishes and 0 on any failure, after telling the source why.
     */
    private int execute(CommandContext<CommandSourceStack> context, Object command, String name, String input) {
        CommandSourceStack source = context.getSource();
        // Input "  @p  5 " becomes ["@p", "5"] before selectors are resolved; blank input gives an
        // empty array.
        String[] arguments = input.isBlank() ? new String[0] : input.trim().split(" +");
        for (int i = 0; i < arguments.length; i++) arguments[i] = selector(source, arguments[i]);
        try {
            return transaction(source, true, sender -> {
                type("net.minecraft.command.ICommand")
                    .getMethod("func_71515_b", type("net.minecraft.command.ICommandSender"), String[].class)
                    .invoke(command, sender, arguments);
                return 1;
            });
        } catch (Exception | LinkageError failure) {
            Throwable cause = failure;
            // Reflection and wrapper layers are peeled off so that the old command's own exception
            // reaches commandError. The server-thread IllegalStateException has no cause, so it is
            // kept as is.
            while ((cause instanceof InvocationTargetException
                || cause instanceof IllegalStateException)
                && cause.getCause() != null) cause = cause.getCause();
            String message = commandError(cause);
            // Only unknown failures are logged with a stack trace; old command exceptions are
            // shown to the user without logging.
            if (message == null) {
                LogUtils.getLogger().error("MFCL original command /{} {} failed", name, input, failure);
                message = "原版命令执行失败：" + cause;
            }
            source.m_81352_(Component.m_237113_(message));
            return 0;
        }
    }

    private static String selector(CommandSourceStack source, String argument) {
        if (!argument.startsWith("@")) return argument;
        try {
            StringReader reader = new StringReader(argument);
            List<ServerPlayer> players = new EntitySelectorParser(reader).m_121377_().m_121166_(source);
            return reader.canRead() || players.size() != 1
                ? argument : players.get(0).m_36316_().getName();
        } catch (Exception unresolved) {
            return argument;
        }
    }

    /**
     * Completion uses a non-persisting transaction, so player data changes are neither saved nor
     * synced.
     */
    private CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> context,
                                                   SuggestionsBuilder builder,
                                                   Object command) {
        String input = builder.getRemaining();
        // The sentinel keeps an empty last argument when the input ends with a space
        String[] arguments = (input + "\0").split(" +", -1);
        arguments[arguments.length - 1] = arguments[arguments.length - 1].replace("\0", "");
        // For input "tp ab", last is 3, so suggestions replace only "ab" and not the whole
        // argument string.
        int last = input.lastIndexOf(' ') + 1;
        try {
            List<?> options = transaction(context.getSource(), false, sender ->
                (List<?>) type("net.minecraft.command.ICommand")
                    .getMethod("func_71516_a", type("net.minecraft.command.ICommandSender"), String[].class)
                    .invoke(command, sender, arguments));
            // A null result or any failure falls back to an empty suggestion set.
            if (options != null) {
                SuggestionsBuilder offset = builder.createOffset(builder.getStart() + last);
                for (Object option : options) offset.suggest(String.valueOf(option));
                return offset.buildFuture();
            }
        } catch (Exception | LinkageError failure) {
            LogUtils.getLogger().debug("MFCL original command completion failed", failure);
        }
        return builder.buildFuture();
    }

    /**
     * Wraps one legacy call so that every online player exists as a legacy actor while it runs. It
     * returns the work's value or rethrows its failure after restoring each actor's data.
     */
    private <T> T transaction(CommandSourceStack source, boolean persist, Work<T> work) throws Exception {
        MinecraftServer minecraft = source.m_81377_();
        // Must run on the server thread; otherwise it throws before any legacy state is touched.
        if (!minecraft.m_18695_()) throw new IllegalStateException("Original commands run on the server thread");
        ServerLevel level = source.m_81372_();
        ServerPlayer caller = source.m_81373_() instanceof ServerPlayer player ? player : null;
        // The snapshot fixes which players get actors and packet capture, even if the online list
        // changes during the work.
        List<ServerPlayer> online = List.copyOf(minecraft.m_6846_().m_11314_());
        LegacyServices services = content.services();
        Map<UUID, List<LegacyPackets.Message>> packets = new HashMap<>();
        ArrayList<Actor> actors = new ArrayList<>();
        Object world = services.worlds().bound(level);
        T result = services.items().inLegacy(() -> {
            try (AutoCloseable state = services.playerState().enter(world)) {
                for (ServerPlayer player : online) {
                    Object actor = content.itemUse().legacyActor(world, ModernContentBridge.placer(player), null);
                    // Data saved by an earlier persisting run is restored into the fresh actor; an
                    // empty array means nothing was saved, so the actor keeps its defaults.
                    byte[] saved = player.getPersistentData().m_128463_("mfcl_legacy_entity");
                    if (saved.length != 0) services.playerData().write(actor, saved);
                    services.playerState().initialize(actor);
                    // The before bytes are read after initialization, so they serve both as the
                    // rollback copy and as the baseline for change detection.
                    actors.add(new Actor(player, actor, services.playerData().read(actor)));
                }
                List<Object> list = (List<Object>) type("net.minecraft.server.management.ServerConfigurationManager")
                    .getField("field_72404_b").get(players);
                list.clear();
                actors.forEach(actor -> list.add(actor.legacy()));
                // A player caller acts as their own actor. orElseThrow fails if that player was
                // not in the online snapshot.
                Object sender = caller == null ? console(source, world)
                    : actors.stream().filter(actor -> actor.host() == caller).findFirst().orElseThrow().legacy();
                T value;
                // Chat and packets are captured only while the work runs; packets are limited to
                // the snapshot's player ids.
                try (LegacyBlockLogic.AddressedChatCapture chat = new LegacyBlockLogic.AddressedChatCapture();
                     LegacyPackets.Scope capture = LegacyPackets.captureFor(online.stream().map(Entity::m_20148_)
                         .collect(Collectors.toSet()))) {
                    try {
                        // The logic transaction is positioned at the caller's block, or at the
                        // source position for a non-player source.
                        value = content.logicTransaction(
                            level, caller == null ? BlockPos.m_274446_(source.m_81371_()) : caller.m_20183_(),
                            () -> work.run(sender), true);
                    } catch (Exception | Error failure) {
                        // On any failure, every actor's data is rewritten to its starting bytes
                        // before the failure propagates.
                        for (Actor actor : actors) services.playerData().write(actor.legacy(), actor.before());
                        throw failure;
                    } finally {
                        // Emptying the list in finally keeps actors from staying in the old player
                        // list after the call.
                        list.clear();
                    }
                    // Captured packets are copied per player before the capture scope closes; they
                    // are sent only when persisting.
                    for (Actor actor : actors) {
                        packets.put(actor.host().m_20148_(),
                            new ArrayList<>(capture.messages(actor.host().m_20148_())));
                    }
                    deliver(chat.lines(), source, actors, sender);
                }
                // Only actors whose bytes changed are saved into host persistent data and get
                // extra sync packets.
                if (persist) {
                    for (Actor actor : actors) {
                        byte[] after = services.playerData().read(actor.legacy());
                        if (Arrays.equals(after, actor.before())) continue;
                        actor.host().getPersistentData().m_128382_("mfcl_legacy_entity", after);
                        packets.computeIfAbsent(actor.host().m_20148_(), key -> new ArrayList<>())
                            .addAll(content.itemUse().sync(world, ModernContentBridge.placer(actor.host())));
                    }
                }
                return value;
            }
        });
        // Packets are sent after inLegacy returns, outside the legacy context and after the
        // capture scopes have closed.
        if (persist) {
            for (Actor actor : actors) {
                packets.getOrDefault(actor.host().m_20148_(), List.of())
                    .forEach(packet -> ScanSyncChannel.sendToPlayer(actor.host(), packet));
            }
        }
        return result;
    }

    /**
     * Lines addressed to the sender go to the command source and lines for an actor go to its host
     * player. Any other recipient falls back to the command source.
     */
    private static void deliver(List<LegacyBlockLogic.AddressedChat> lines,
                                CommandSourceStack source,
                                List<Actor> actors,
                                Object sender) {
        for (LegacyBlockLogic.AddressedChat line : lines) {
            MutableComponent component = Component.m_237113_(line.text());
            if (line.recipient() == sender) source.m_243053_(component);
            else actors.stream().filter(actor -> actor.legacy() == line.recipient()).findFirst()
                .ifPresentOrElse(actor -> actor.host().m_213846_(component), () -> source.m_243053_(component));
        }
    }

    /**
     * Builds a proxy sender whose name and block position are taken once, when the proxy is made.
     * Any method not handled below throws UnsupportedOperationException.
     */
    private Object console(CommandSourceStack source, Object world) throws Exception {
        Class<?> senderType = type("net.minecraft.command.ICommandSender");
        String name = source.m_81368_();
        BlockPos position = BlockPos.m_274446_(source.m_81371_());
        return Proxy.newProxyInstance(loader(), new Class<?>[] { senderType }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                switch (method.getName()) {
                    case "func_70005_c_" -> { return name; }
                    case "func_145748_c_" -> {
                        return type("net.minecraft.util.ChatComponentText")
                            .getConstructor(String.class).newInstance(name);
                    }
                    // LegacyBlockLogic.chat gets the message first; it is sent to the source as
                    // plain text only if chat returns false.
                    case "func_145747_a" -> {
                        if (!LegacyBlockLogic.chat(proxy, args[0])) source.m_243053_(Component.m_237113_(
                            (String) type("net.minecraft.util.IChatComponent").getMethod("func_150260_c").invoke(args[0])));
                        return null;
                    }
                    // Permission levels asked by the legacy command are checked against the host
                    // source.
                    case "func_70003_b" -> { return source.m_6761_((Integer) args[0]); }
                    case "func_82114_b" -> {
                        return type("net.minecraft.util.ChunkCoordinates").getConstructor(
                            int.class, int.class, int.class).newInstance(position.m_123341_(),
                            position.m_123342_(), position.m_123343_());
                    }
                    case "func_130014_f_" -> {
                        // permitted passes a null world, so the bound world is looked up only when
                        // the command asks for it.
                        return world != null ? world
                            : content.services().worlds().bound(source.m_81372_());
                    }
                    // Identity equality and hashing keep each proxy distinct, which deliver relies
                    // on when it compares recipients with ==.
                    case "equals" -> { return proxy == args[0]; }
                    case "hashCode" -> { return System.identityHashCode(proxy); }
                    case "toString" -> { return "MFCL command sender " + name; }
                    default -> throw new UnsupportedOperationException("Old command sender method " + method);
                }
            }
        });
    }

    /**
     * Returns null for anything that is not an old command exception, which tells execute to log
     * it. Otherwise the message is used as a translation key with the exception's arguments.
     */
    private String commandError(Throwable failure) {
        try {
            Class<?> exceptionType = type("net.minecraft.command.CommandException");
            if (!exceptionType.isInstance(failure)) return null;
            Object[] arguments = (Object[]) exceptionType.getMethod("func_74844_a").invoke(failure);
            return content.services().items().inLegacy(() -> {
                Object component = type("net.minecraft.util.ChatComponentTranslation")
                    .getConstructor(String.class, Object[].class)
                    .newInstance(failure.getMessage(), arguments);
                return (String) type("net.minecraft.util.IChatComponent").getMethod("func_150260_c").invoke(component);
            });
        } catch (Exception lookup) {
            // If the translation lookup itself throws an Exception, the raw exception message is
            // shown instead.
            return failure.getMessage();
        }
    }

    /**
     * Writes a declared field of owner, with a null target for static fields; static final fields
     * are refused with IllegalStateException.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        if (Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
            throw new IllegalStateException("Cannot replace static final " + name);
        }
        field.set(target, value);
    }

    /**
     * Receives the sender chosen by transaction and runs inside its legacy and logic context.
     */
    private interface Work<T> { T run(Object sender) throws Exception; }
    /**
     * Pairs a host player with its legacy actor and the actor's data bytes taken before the work
     * ran.
     */
    private record Actor(ServerPlayer host, Object legacy, byte[] before) {}
}
