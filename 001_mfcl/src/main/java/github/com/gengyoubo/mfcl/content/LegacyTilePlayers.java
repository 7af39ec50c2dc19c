/*
 * Wraps a run of original tile logic in a per-thread transaction over the original player objects
 * it touches. run enters the legacy scopes, makes a new tracker the thread's current one and
 * captures outgoing packets. While the tracker is current, prepare loads each host player's stored
 * original data into the actor and takes a snapshot. On success, actors whose data changed have
 * the new bytes stored in the host player's persistent data, and captured packets are sent. If the
 * transaction throws, close writes the snapshots back into the actors.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks the original player objects touched while original tile logic runs; their changed data is persisted on
 * commit and restored otherwise.
 */
final class LegacyTilePlayers implements AutoCloseable {
    /**
     * One tracker per thread; the constructor rejects nesting and close clears the slot.
     */
    private static final ThreadLocal<LegacyTilePlayers> CURRENT = new ThreadLocal<>();

    private final ModernContentBridge content;
    /**
     * before is the actor's serialised data right after prepare, used both to detect changes and
     * to roll back.
     */
    private record Actor(ServerPlayer host, Object legacy, byte[] before) {
    }

    private final Map<UUID, Actor> actors = new LinkedHashMap<>();
    private final Map<UUID, byte[]> changed = new LinkedHashMap<>();
    private boolean committed;

    /**
     * Must be created in try-with-resources, because only close clears CURRENT; a nested
     * construction throws before CURRENT is changed.
     */
    private LegacyTilePlayers(ModernContentBridge content) {
        if (CURRENT.get() != null) {
            throw new IllegalStateException("Nested original tile player transaction");
        }
        this.content = content;
        CURRENT.set(this);
    }

    static Object prepare(ModernContentBridge content, ServerPlayer player, Object actor) throws Exception {
        LegacyTilePlayers current = CURRENT.get();
        // Outside a transaction, for another bridge, or for a player already seen in this one, the
        // actor is returned untouched, so each player is loaded and snapshotted once per
        // transaction.
        if (current == null || current.content != content || current.actors.containsKey(player.m_20148_())) {
            return actor;
        }
        LegacyServices services = content.services();
        byte[] persisted = player.getPersistentData().m_128463_("mfcl_legacy_entity");
        // An empty array is treated as nothing stored, and the actor is then initialised without
        // loading.
        if (persisted.length != 0) {
            services.playerData().write(actor, persisted);
        }
        services.playerState().initialize(actor);
        // The snapshot is taken after initialisation, so changes made by initialize itself are not
        // written back.
        current.actors.put(player.m_20148_(), new Actor(player, actor, services.playerData().read(actor)));
        return actor;
    }

    static boolean tick(ModernContentBridge content, ServerLevel level, BlockPos pos, Object tile) throws Exception {
        return run(content, level, pos, () -> content.services().logic().tick(tile));
    }

    static boolean run(ModernContentBridge content, ServerLevel level, BlockPos pos, Callable<Boolean> action) throws Exception {
        LegacyServices services = content.services();
        return services.items().inLegacy(() -> {
            Object world = services.worlds().bound(level);
            // Recipients are fixed to the players online when the run starts.
            HashSet<UUID> recipients = new HashSet<>();
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                recipients.add(player.m_20148_());
            }
            // Resources close in reverse order: packet capture first, then this tracker's
            // rollback, then the player state scope.
            try (AutoCloseable state = services.playerState().enter(world);
                 LegacyTilePlayers players = new LegacyTilePlayers(content);
                 LegacyPackets.Scope packets = LegacyPackets.captureFor(recipients)) {
                // Change detection runs inside the logic transaction, right after the action,
                // comparing each actor's data with its snapshot.
                boolean ticked = content.logicTransaction(level, pos, () -> {
                    boolean result = action.call();
                    for (Actor actor : players.actors.values()) {
                        byte[] after = services.playerData().read(actor.legacy());
                        if (!Arrays.equals(actor.before(), after)) {
                            players.changed.put(actor.host().m_20148_(), after);
                        }
                    }
                    return result;
                }, false);
                // Reached only when logicTransaction returns normally; setting committed before
                // close stops the rollback.
                players.committed = true;
                // Changed data is stored under mfcl_legacy_entity, the key prepare reads, so the
                // next transaction starts from it.
                players.changed.forEach((id, data) -> players.actors.get(id).host().getPersistentData().m_128382_("mfcl_legacy_entity", data));
                for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                    for (LegacyPackets.Message packet : packets.messages(player.m_20148_())) {
                        ScanSyncChannel.sendToPlayer(player, packet);
                    }
                }
                return ticked;
            }
        });
    }

    /**
     * Rolls back every actor unless committed, and clears CURRENT even if a write fails.
     */
    @Override
    public void close() throws Exception {
        try {
            if (!committed) {
                for (Actor actor : actors.values()) {
                    content.services().playerData().write(actor.legacy(), actor.before());
                }
            }
        } finally {
            CURRENT.remove();
        }
    }
}
