/*
 * Runs original world generation and dimension travel inside host server levels. Chunk load events
 * in mirrored levels add chunk keys to a per-level queue that keeps load order. At the end of each
 * server tick, transfers handed to queue are performed first. The level queues are then drained
 * within a shared 25 ms budget, and each chunk is populated at most once per level, as recorded in
 * saved data. While population runs, the generating flag lets skipUnsupported turn block failures
 * into one warning per block and metadata. Access to pending and transfers synchronizes on those
 * collections.
 */
package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyGeneration;
import github.com.gengyoubo.mfcl.bridge.LegacyTravel;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * Hosts original 1.7.10 dimensions: queues original population of mirrored chunks, performs queued dimension
 * transfers and searches loaded chunks for portal blocks.
 */
final class LegacyDimensionHost {
    /**
     * Wall-clock time of 25 ms that one tick may spend draining population queues; the deadline is
     * set after transfers run, so transfers do not count against it.
     */
    private static final long POPULATION_BUDGET_NANOS = 25_000_000L;

    private final ModernContentBridge content;
    private final LegacyGeneration generation;
    /**
     * Chunk keys awaiting population, per level; the weak keys let a level that is gone drop its
     * queue, and a linked set keeps load order and ignores a chunk loaded twice before it is
     * drained.
     */
    private final Map<ServerLevel, LongLinkedOpenHashSet> pending = new WeakHashMap<>();
    /**
     * Transfers handed to queue, swapped out and run at the end of the next server tick.
     */
    private final List<HostWorldAccess.Transfer> transfers = new ArrayList<>();
    /**
     * Keys of the form legacyKey@metadata already warned about, so each unsupported block is
     * logged once for the life of this host.
     */
    private final Set<String> skippedBlocks = new HashSet<>();
    /**
     * True while generation.populate runs; populate saves and restores the earlier value, so
     * population that nests does not clear it early.
     */
    private boolean generating;

    LegacyDimensionHost(ModernContentBridge content) {
        this.content = content;
        this.generation = new LegacyGeneration(content.services());
        MinecraftForge.EVENT_BUS.addListener(this::chunkLoaded);
        MinecraftForge.EVENT_BUS.addListener(this::save);
        MinecraftForge.EVENT_BUS.addListener(this::serverTick);
    }

    boolean generating() {
        return generating;
    }

    /**
     * Returns true, telling the caller to swallow the failure, only while population runs.
     * Example: two failures for the same key with metadata 3 log one warning and both return true.
     */
    boolean skipUnsupported(HostWorldAccess.Block block, RuntimeException failure) {
        if (!generating) {
            return false;
        }
        if (skippedBlocks.add(block.legacyKey() + "@" + block.metadata())) {
            LogUtils.getLogger().warn("MFCL original world generation skipped {}: {}", block, failure.getMessage());
        }
        return true;
    }

    static File saveDirectory(ServerLevel level) {
        return level.m_7654_().m_129843_(LevelResource.f_78182_).resolve("mfcl/legacy-1.7.10").toFile();
    }

    private boolean mirrored(ServerLevel level) {
        // A level counts as mirrored when the dimension registry knows its dimension key string as
        // a host key.
        return content.services().dimensions().byHostKey(level.m_46472_().m_135782_().toString()) != null;
    }

    /**
     * Failures in the load hooks are logged and not rethrown to the caller.
     */
    void loaded(ServerLevel level) {
        try {
            content.services().worlds().loaded(level);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original world load hooks failed for {}", level.m_46472_().m_135782_(), failure);
        }
    }

    /**
     * Chunks still queued are dropped unpopulated; they are not in the saved set, so they are
     * populated if they load again later.
     */
    void unloading(ServerLevel level) {
        generation.forget(level);
        synchronized (pending) {
            pending.remove(level);
        }
    }

    private void save(LevelEvent.Save event) {
        // Only levels with a bound original world are saved; all others are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || content.services().worlds().findBound(level) == null) {
            return;
        }
        try {
            content.services().worlds().save(level);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original world data save failed for {}", level.m_46472_().m_135782_(), failure);
        }
    }

    /**
     * Per-level saved data holding the keys of chunks already populated, so population survives
     * restarts and runs once per chunk.
     */
    private static final class Populated extends SavedData {
        final LongOpenHashSet chunks = new LongOpenHashSet();

        static Populated load(CompoundTag tag) {
            Populated data = new Populated();
            for (long chunk : tag.m_128467_("chunks")) {
                data.chunks.add(chunk);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("chunks", chunks.toLongArray());
            return tag;
        }
    }

    private static Populated populated(ServerLevel level) {
        // Fetched or created under mfcl_legacy_population in the level's data storage; load
        // rebuilds a stored copy, and new starts empty.
        return level.m_8895_().m_164861_(Populated::load, Populated::new, "mfcl_legacy_population");
    }

    private void chunkLoaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !mirrored(level)) {
            return;
        }
        // Packs the chunk position into one long key, the same encoding that populate unpacks and
        // Populated stores.
        long chunk = event.getChunk().m_7697_().m_45588_();
        synchronized (pending) {
            pending.computeIfAbsent(level, ignored -> new LongLinkedOpenHashSet()).add(chunk);
        }
    }

    /**
     * Skips chunks already recorded and chunks the chunk source returns null for; such a chunk
     * stays unrecorded, so a later load or prepare can still populate it.
     */
    private void populate(ServerLevel level, long chunk) {
        Populated done = populated(level);
        if (done.chunks.contains(chunk)) {
            return;
        }
        int x = ChunkPos.m_45592_(chunk);
        int z = ChunkPos.m_45602_(chunk);
        if (level.m_7726_().m_7131_(x, z) == null) {
            return;
        }
        // The chunk is recorded and marked dirty before generation runs, so a failed population is
        // not retried, and population that comes back here for the same chunk returns at once.
        done.chunks.add(chunk);
        done.m_77762_();
        boolean outer = generating;
        generating = true;
        try {
            generation.populate(level, x, z);
        } catch (Exception | LinkageError failure) {
            LogUtils.getLogger().error("MFCL original population of chunk [{}, {}] in {} failed", x, z, level.m_46472_().m_135782_(), failure);
        } finally {
            generating = outer;
        }
    }

    /**
     * Requests every chunk in a square of side 2*radius+1 around the block's chunk, then populates
     * each one, in mirrored levels only. Example: blockX -1, blockZ 40, radius 2 gives chunk (-1,
     * 2) and chunks x -3..1, z 0..4, 25 in all.
     */
    private void prepare(ServerLevel level, int blockX, int blockZ, int radius) {
        int cx = blockX >> 4;
        int cz = blockZ >> 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // All chunks are requested in a separate pass before any population, so populate's
                // presence check sees the whole square.
                level.m_6325_(cx + dx, cz + dz);
            }
        }
        if (!mirrored(level)) {
            return;
        }
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                populate(level, ChunkPos.m_45589_(cx + dx, cz + dz));
            }
        }
    }

    private void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so transfers and population run once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        List<HostWorldAccess.Transfer> due;
        synchronized (transfers) {
            // Copying and clearing under the lock lets queue keep adding while the copy runs; a
            // transfer queued during this loop waits for the next tick.
            due = List.copyOf(transfers);
            transfers.clear();
        }
        for (HostWorldAccess.Transfer transfer : due) {
            try {
                // Each transfer is isolated, so one failure does not skip the rest.
                transfer(event.getServer(), transfer);
            } catch (Exception | LinkageError failure) {
                LogUtils.getLogger().error("MFCL original dimension transfer to {} failed", transfer.legacyDimension(), failure);
            }
        }

        // One deadline is shared by all levels, so levels earlier in the server's level order
        // drain first, and later ones may get no time in a busy tick.
        long deadline = System.nanoTime() + POPULATION_BUDGET_NANOS;
        for (ServerLevel level : event.getServer().m_129785_()) {
            LongLinkedOpenHashSet queue;
            synchronized (pending) {
                queue = pending.get(level);
            }
            // Time is checked only before each chunk, so a single slow population can overrun the
            // deadline.
            while (queue != null && System.nanoTime() < deadline) {
                long chunk;
                synchronized (pending) {
                    if (queue.isEmpty()) {
                        break;
                    }
                    // Removes chunks in load order; the chunk is popped before populating, so a
                    // failure still drops it from the queue.
                    chunk = queue.removeFirstLong();
                }
                populate(level, chunk);
            }
        }
    }

    /**
     * Safe to call from any thread thanks to the lock; the transfer runs at the end of the next
     * server tick.
     */
    void queue(HostWorldAccess.Transfer transfer) {
        synchronized (transfers) {
            transfers.add(transfer);
        }
    }

    /**
     * Returns the first level whose key maps to the legacy id, or null when none does.
     */
    private ServerLevel level(MinecraftServer server, int legacyDimension) {
        for (ServerLevel level : server.m_129785_()) {
            if (content.services().dimensions().legacyId(level.m_46472_().m_135782_().toString()) == legacyDimension) {
                return level;
            }
        }
        return null;
    }

    private void transfer(MinecraftServer server, HostWorldAccess.Transfer transfer) throws Exception {
        ServerPlayer player = server.m_6846_().m_11259_(transfer.player());
        // A player who is no longer listed, or who fails any of the state checks, is dropped
        // without retry.
        if (player == null || !player.m_6084_() || player.m_20159_() || player.m_20160_()) {
            return;
        }
        ServerLevel target = level(server, transfer.legacyDimension());
        if (target == null) {
            LogUtils.getLogger().warn("MFCL: no host level mirrors legacy dimension {}", transfer.legacyDimension());
            return;
        }

        // The scale is derived from the source and target dimension types and multiplies the
        // requested x and z.
        double scale = DimensionType.m_63908_(player.m_284548_().m_6042_(), target.m_6042_());
        WorldBorder border = target.m_6857_();
        // Clamps the scaled offset from the border centre to one block inside half the border
        // size. Example: centre 0, size 100 and scaled x 80 give min(49, 80) = 49.
        double x = border.m_6347_() + Math.max(-border.m_61959_() / 2 + 1, Math.min(border.m_61959_() / 2 - 1, transfer.x() * scale - border.m_6347_()));
        double z = border.m_6345_() + Math.max(-border.m_61959_() / 2 + 1, Math.min(border.m_61959_() / 2 - 1, transfer.z() * scale - border.m_6345_()));
        // Loads a 5 by 5 chunk square around the landing column, and populates it for mirrored
        // targets, before the original placement runs there.
        prepare(target, (int) Math.floor(x), (int) Math.floor(z), 2);
        // Placement runs inside the items legacy scope and returns the final x, y, z; yaw and
        // pitch come from the request, not from placement.
        double[] placed = content.services().items().inLegacy(() -> LegacyTravel.place(
                content.services().worlds().bound(target), transfer.teleporter(), x, transfer.y(), z, transfer.yaw()));
        player.m_8999_(target, placed[0], placed[1], placed[2], transfer.yaw(), transfer.pitch());
        // Motion is zeroed after the move.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0;
        LogUtils.getLogger().info("MFCL moved {} to {} at {}, {}, {}",
                player.m_7755_().getString(), target.m_46472_().m_135782_(), placed[0], placed[1], placed[2]);
    }

    /**
     * Scans the loaded chunks that overlap the square of half-width radius around x, z for the
     * modern block mapped from legacyKey with metadata 0. It returns the match nearest the given
     * point, by squared distance from block centres, or null if there is none. Height is not
     * bounded by radius.
     */
    int[] findBlock(ServerLevel level, String legacyKey, int x, int y, int z, int radius) {
        Block target = content.modernBlock(new HostWorldAccess.Block(legacyKey, 0)).m_60734_();
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        // Chunk bounds use shifts so negative coordinates floor correctly: x -1 with radius 0
        // covers chunk -1.
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++) {
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int index = 0; index < sections.length; index++) {
                    LevelChunkSection section = sections[index];
                    // The palette test lets a section with no matching state be skipped before its
                    // 4096-block scan.
                    if (section.m_188008_() || !section.m_63019_().m_63109_(state -> state.m_60734_() == target)) {
                        continue;
                    }
                    // Converts the section array index to its section coordinate, then to the
                    // lowest block y in that section.
                    int baseY = chunk.m_151568_(index) << 4;
                    for (int dx = 0; dx < 16; dx++) {
                        for (int dy = 0; dy < 16; dy++) {
                            for (int dz = 0; dz < 16; dz++) {
                                if (section.m_62982_(dx, dy, dz).m_60734_() != target) {
                                    continue;
                                }
                                int bx = (cx << 4) + dx;
                                int by = baseY + dy;
                                int bz = (cz << 4) + dz;
                                // Edge chunks reach past the square, so each block is rechecked;
                                // only x and z are bounded here.
                                if (Math.abs(bx - x) <= radius && Math.abs(bz - z) <= radius) {
                                    double distance = (bx + .5D - x) * (bx + .5D - x)
                                            + (by + .5D - y) * (by + .5D - y)
                                            + (bz + .5D - z) * (bz + .5D - z);
                                    // Strict less-than keeps the first block found when distances
                                    // tie.
                                    if (distance < bestDistance) {
                                        bestDistance = distance;
                                        best = new int[] {bx, by, bz};
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Copies an int from the host player into field_71088_bW only when actor is an instance of the
     * class loaded through the legacy loader; any other actor is returned unchanged.
     */
    Object portalState(Object actor, ServerPlayer player) throws ReflectiveOperationException {
        Class<?> type = content.services().loader().loadClass("net.minecraft.entity.player.EntityPlayerMP");
        if (type.isInstance(actor)) {
            type.getField("field_71088_bW").setInt(actor, player.m_287157_());
        }
        return actor;
    }
}
