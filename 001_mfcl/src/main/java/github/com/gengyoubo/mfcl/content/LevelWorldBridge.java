/*
 * Connects every loaded server level to the legacy content runtime. On load it binds an anonymous
 * HostWorldAccess for the level to the worlds service, under the legacy id mapped from the
 * dimension key; on unload it tells the dimension host, unbinds, and discards that level's pending
 * emulated ticks. The access object answers reads straight from the level, while most side effects
 * (sounds, spawns, explosions, block events, neighbour and comparator updates, scheduled ticks,
 * transfers) are handed to content.afterCommit and run later. Scheduled ticks for randomly ticking
 * states without METADATA go into hostTicks and are drained at the end of each level tick.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * Only install creates an instance, because the constructor is private; the instance then lives
 * only through the three listeners it registers.
 */
public final class LevelWorldBridge {
    private final ModernContentBridge content;
    /**
     * One dimension host per bridge, built from the same content and told about each server
     * level's load and unload.
     */
    private final LegacyDimensionHost dimensions;
    // Emulated ticks for randomly ticking blocks without metadata, keyed by position with their due game time.
    private final Map<ServerLevel, Map<BlockPos, Long>> hostTicks = new WeakHashMap<>();

    private LevelWorldBridge(final ModernContentBridge content) {
        this.content = content;
        this.dimensions = new LegacyDimensionHost(content);
    }

    /**
     * Each call builds an independent bridge with its own tick map and registers another three
     * listeners, so calling it twice would bind every level twice.
     */
    public static void install(final ModernContentBridge content) {
        final LevelWorldBridge bridge = new LevelWorldBridge(content);
        MinecraftForge.EVENT_BUS.addListener(bridge::load);
        MinecraftForge.EVENT_BUS.addListener(bridge::unload);
        MinecraftForge.EVENT_BUS.addListener(bridge::tick);
    }

    /**
     * Client levels are ignored. Any failure from bind is rethrown as an IllegalStateException
     * naming the dimension key, and dimensions.loaded is reached only after a successful bind.
     */
    private void load(final LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final String key = level.m_46472_().m_135782_().toString();
        final int dimension = this.content.services().dimensions().legacyId(key);
        try {
            this.content.services().worlds().bind(level, this.access(level, dimension));
        } catch (final Exception error) {
            throw new IllegalStateException("Cannot bind legacy server world " + key, error);
        }
        this.dimensions.loaded(level);
    }

    private void unload(final LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The dimension host is told before unbinding, while the legacy world is still bound, and
        // the tick map entry is removed last so queued ticks for this level are discarded rather
        // than fired.
        this.dimensions.unloading(level);
        this.content.services().worlds().unbind(level);
        this.hostTicks.remove(level);
    }

    /**
     * Runs only in the END phase and only for server levels; levels with no pending map or an
     * empty one return at once.
     */
    private void tick(final TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        final Map<BlockPos, Long> pending = this.hostTicks.get(level);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        final long now = level.m_46467_();
        final ArrayList<BlockPos> due = new ArrayList<>();
        // Due entries (due time not later than now) are removed from the map before any of them
        // fires, and the loop walks the separate list. A tick scheduled while firing therefore
        // lands in the map for a later pass instead of changing the map mid-iteration. Example:
        // scheduled at game time 100 with delay 5, due is 105; at 104 it stays, at 105 it fires.
        pending.entrySet().removeIf(entry -> {
            if (entry.getValue() > now) {
                return false;
            }
            due.add(entry.getKey());
            return true;
        });
        for (final BlockPos pos : due) {
            // Positions failing this check are skipped and not queued again, so their tick is
            // lost.
            if (!level.m_46749_(pos)) {
                continue;
            }
            // The state is read again at fire time, so if the block has since changed to one that
            // does not tick randomly, nothing runs.
            final BlockState state = level.m_8055_(pos);
            if (state.m_60823_()) {
                state.m_222972_(level, pos, level.f_46441_);
            }
        }
    }

    /**
     * The returned object captures the level and the legacy id, and also uses this bridge's
     * content, dimension host and tick map.
     */
    private HostWorldAccess access(final ServerLevel level, final int dimension) {
        return new HostWorldAccess() {
            // Guards all world-touching methods; calling them off the server thread throws instead
            // of touching the level.
            private void check() {
                if (!level.m_7654_().m_18695_()) {
                    throw new IllegalStateException("Legacy server world requires the server thread");
                }
            }

            // Whether the legacy block key still stands at pos; a host block with no legacy form
            // there counts as another block.
            private boolean holds(final BlockPos pos, final String key) {
                try {
                    return content.legacyBlock(level.m_8055_(pos)).legacyKey().equals(key);
                } catch (final UnmappedLegacyBlockException absent) {
                    return false;
                }
            }

            @Override
            public String dimensionKey() {
                // Recomputed on each call from the same key load used, and read without the thread
                // check.
                return level.m_46472_().m_135782_().toString();
            }

            @Override
            public int legacyDimensionId() {
                return dimension;
            }

            @Override
            public boolean clientSide() {
                // Always false because access objects are only built for server levels.
                return false;
            }

            @Override
            public String biome(final int x, final int z) {
                check();
                return HostBiomeQueries.key(level, x, z);
            }

            @Override
            public void setBiome(final int x, final int z, final String key) {
                // The write is deferred, so biome(x, z) called before the commit still returns the
                // old key.
                check();
                content.afterCommit(level, () -> HostBiomeQueries.set(level, x, z, key));
            }

            @Override
            public void playSound(final HostWorldAccess.Sound sound) {
                check();
                // The legacy sound id is translated and parsed now, so a bad id fails at the call,
                // not at commit. The excluded player is looked up by UUID now; if no online player
                // matches, null is passed on.
                final ResourceLocation id = ResourceLocation.parse(LegacySounds.modernId(sound.id()));
                final ServerPlayer excluded = sound.excludedPlayer() == null
                        ? null
                        : level.m_7654_().m_6846_().m_11259_(sound.excludedPlayer());
                content.afterCommit(level, () -> level.m_6263_(excluded, sound.x(), sound.y(),
                        sound.z(), SoundEvent.m_262824_(id), SoundSource.MASTER,
                        sound.volume(), sound.pitch()));
            }

            @Override
            public long gameTime() {
                check();
                return level.m_46467_();
            }

            @Override
            public java.util.List<HostWorldAccess.Entity> entities(
                    final double minX,
                    final double minY,
                    final double minZ,
                    final double maxX,
                    final double maxY,
                    final double maxZ
            ) {
                check();
                // Read immediately, unlike applyMotion, so the returned snapshots do not reflect
                // motion queued earlier in the same commit.
                return HostEntityQueries.query(level, minX, minY, minZ, maxX, maxY, maxZ);
            }

            @Override
            public void applyMotion(final HostWorldAccess.Motion motion) {
                check();
                content.afterCommit(level, () -> HostEntityQueries.apply(level, motion));
            }

            @Override
            public java.util.List<HostWorldAccess.Entity> players() {
                check();
                // Players whose snapshot comes back null are filtered out, so the list can be
                // shorter than the level's player list.
                return level.m_6907_().stream().map(player -> HostEntityQueries.snapshot(level, player))
                        .filter(Objects::nonNull).toList();
            }

            @Override
            public void explode(final double x, final double y, final double z, final float power,
                                final boolean fire, final boolean breakBlocks) {
                check();
                // No source entity is given; breakBlocks picks BLOCK interaction, otherwise NONE,
                // and the explosion happens only after commit.
                content.afterCommit(level, () -> level.m_255391_(null, x, y, z, power, fire,
                        breakBlocks ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE));
            }

            @Override
            public Object existingEntity(final java.util.UUID id) {
                check();
                // Only server players are resolved; other entities and unknown ids give null.
                if (level.m_8791_(id) instanceof ServerPlayer player) {
                    try {
                        // A player with a LegacyDeviceMenu open already carries its legacy player;
                        // otherwise a legacy actor is built through item use for this level's
                        // bound world. Any failure is wrapped in an IllegalStateException.
                        final Object actor = player.f_36096_ instanceof LegacyDeviceMenu menu
                                ? menu.originalPlayer()
                                : content.itemUse().legacyActor(content.services().worlds().bound(level),
                                        ModernContentBridge.placer(player), null);
                        return LegacyTilePlayers.prepare(content, player, dimensions.portalState(actor, player));
                    } catch (final Exception failure) {
                        throw new IllegalStateException("Cannot resolve original player for entity query", failure);
                    }
                }
                return null;
            }

            @Override
            public void spawnProjectile(final HostWorldAccess.Projectile projectile) {
                check();
                // The arrow is built and configured now but added to the level only after commit.
                final Arrow arrow = new Arrow(level, projectile.x(), projectile.y(), projectile.z());
                // An owner is set only when the owner UUID matches an online player; otherwise the
                // arrow stays ownerless.
                if (projectile.owner() != null) {
                    final ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(projectile.owner());
                    if (owner != null) {
                        arrow.m_5602_(owner);
                    }
                }
                arrow.m_20334_(projectile.motionX(), projectile.motionY(), projectile.motionZ());
                // Zero or negative damage keeps the arrow's default damage.
                if (projectile.damage() > 0.0D) {
                    arrow.m_36781_(projectile.damage());
                }
                if (projectile.burning()) {
                    arrow.m_20254_(100);
                }
                content.afterCommit(level, () -> level.m_7967_(arrow));
            }

            @Override
            public void spawnItem(final double x, final double y, final double z, final LegacyClientData.Stack stack) {
                check();
                // Converted as captured drops are, and added to the level only after commit.
                final ItemStack host = LegacyItemDrops.host(content, stack);
                if (!host.m_41619_()) {
                    content.afterCommit(level, () -> level.m_7967_(new ItemEntity(level, x, y, z, host)));
                }
            }

            @Override
            public long dayTime() {
                check();
                return level.m_46468_();
            }

            @Override
            public void setDayTime(final long time) {
                check();
                // Unlike most writes here, day time is set immediately rather than after commit.
                level.m_8615_(time);
            }

            @Override
            public boolean powered(final int x, final int y, final int z) {
                check();
                return level.m_276867_(new BlockPos(x, y, z));
            }

            @Override
            public int power(final int x, final int y, final int z, final int side) {
                check();
                // The legacy side number is turned into a Direction by index before the power
                // query.
                return level.m_277185_(new BlockPos(x, y, z), Direction.m_122376_(side));
            }

            @Override
            public boolean loaded(final int x, final int y, final int z) {
                check();
                // Both level checks on the same position must pass for the position to count as
                // loaded.
                return level.m_46739_(new BlockPos(x, y, z)) && level.m_46805_(new BlockPos(x, y, z));
            }

            @Override
            public void updateComparators(final int x, final int y, final int z) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                // The block is captured at call time, so the deferred update uses the block that
                // stood there when requested, even if the position changes before commit.
                final net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                content.afterCommit(level, () -> level.m_46717_(pos, block));
            }

            @Override
            public void blockEvent(final int x, final int y, final int z, final String key,
                                   final int event, final int data) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                // The block is read before the key check; if the legacy key no longer stands at
                // pos, the event is dropped silently.
                final net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                if (!holds(pos, key)) {
                    return;
                }
                content.afterCommit(level, () -> level.m_7696_(pos, block, event, data));
            }

            @Override
            public void schedule(final int x, final int y, final int z, final String key, final int delay) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                // A request for a position whose legacy block has changed is ignored.
                if (!holds(pos, key)) {
                    return;
                }
                final BlockState state = level.m_8055_(pos);
                final net.minecraft.world.level.block.Block block = state.m_60734_();
                // States with the METADATA property, or states that do not tick randomly, use the
                // level's own scheduled tick; all others go to the emulated map drained in tick.
                // The delay is clamped to at least 1, so 0 or -3 become 1.
                if (state.m_61138_(ModernContentBridge.METADATA) || !state.m_60823_()) {
                    content.afterCommit(level, () -> level.m_186460_(pos, block, Math.max(1, delay)));
                } else {
                    // Due time is fixed now: at game time 200 with delay 0 the due time is 201.
                    // putIfAbsent keeps an earlier pending due time, so a second request for the
                    // same position before it fires is ignored.
                    final long due = level.m_46467_() + Math.max(1, delay);
                    content.afterCommit(level, () -> hostTicks.computeIfAbsent(level, ignored -> new java.util.HashMap<>())
                            .putIfAbsent(pos.m_7949_(), due));
                }
            }

            @Override
            public HostWorldAccess.Block block(final int x, final int y, final int z) {
                check();
                final BlockState state = level.m_8055_(new BlockPos(x, y, z));
                // Known opaque representations win first, then the legacy mapping; unmapped states
                // fall back to an opaque representation, so this method does not throw for
                // unmapped blocks.
                final HostWorldAccess.Block known = content.hostRepresentations().knownOpaque(state);
                if (known != null) {
                    return known;
                }
                try {
                    return content.legacyBlock(state);
                } catch (final UnmappedLegacyBlockException absent) {
                    return content.hostRepresentations().opaque(state);
                }
            }

            @Override
            public boolean setBlock(final int x, final int y, final int z,
                                    final HostWorldAccess.Block block, final int flags) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                // beforeMutation runs before conversion, so it has already run even when an
                // unsupported block is then skipped.
                content.beforeMutation(level, pos);
                final BlockState state;
                try {
                    state = content.modernBlock(block);
                } catch (final UnsupportedOperationException unsupported) {
                    // Unsupported blocks return false only when the dimension host chooses to skip
                    // them; otherwise the exception propagates. The placement itself is immediate,
                    // not deferred.
                    if (dimensions.skipUnsupported(block, unsupported)) {
                        return false;
                    }
                    throw unsupported;
                }
                return level.m_7731_(pos, state, flags);
            }

            @Override
            public boolean canPlaceBlock(final HostWorldAccess.Block block, final int x,
                                         final int y, final int z) {
                check();
                final net.minecraft.world.level.block.Block candidate = content.blocks().get(block.legacyKey());
                // A block registered under the legacy key is tested in its default state;
                // otherwise the legacy block is converted, which may throw if unsupported.
                final BlockState state = candidate == null ? content.modernBlock(block) : candidate.m_49966_();
                return level.m_46739_(new BlockPos(x, y, z))
                        && level.m_45752_(state, new BlockPos(x, y, z), CollisionContext.m_82749_());
            }

            @Override
            public HostWorldAccess.Hit rayTrace(final double sx, final double sy, final double sz,
                                                final double ex, final double ey, final double ez) {
                check();
                final Vec3 from = new Vec3(sx, sy, sz);
                final Vec3 to = new Vec3(ex, ey, ez);
                // Traces against outline shapes, ignores fluids and has no entity context; a miss
                // gives null.
                final BlockHitResult result = level.m_45547_(new ClipContext(from, to,
                        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
                if (result.m_6662_() == HitResult.Type.MISS) {
                    return null;
                }
                final BlockPos pos = result.m_82425_();
                // The hit packs the block coordinates, the face's index and the exact hit
                // location.
                return new HostWorldAccess.Hit(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                        result.m_82434_().m_122411_(), result.m_82450_().f_82479_,
                        result.m_82450_().f_82480_, result.m_82450_().f_82481_);
            }

            @Override
            public boolean originalBlockRayTrace() {
                check();
                return true;
            }

            @Override
            public Object tileEntity(final int x, final int y, final int z) {
                check();
                // beforeMutation runs even for this read. Only LegacyBlockEntity envelopes yield a
                // legacy object; no tile or any other tile gives null.
                content.beforeMutation(level, new BlockPos(x, y, z));
                final BlockEntity tile = level.m_7702_(new BlockPos(x, y, z));
                if (tile == null) {
                    return null;
                }
                if (tile instanceof LegacyBlockEntity legacy) {
                    return legacy.legacy();
                }
                return null;
            }

            @Override
            public void setTileEntity(final int x, final int y, final int z, final Object old) {
                check();
                final BlockEntity tile = level.m_7702_(new BlockPos(x, y, z));
                // Requires an existing envelope at the position; the new legacy object replaces
                // the old one and is then synchronized.
                if (!(tile instanceof LegacyBlockEntity legacy)) {
                    throw new UnsupportedOperationException("No legacy tile envelope at requested position");
                }
                legacy.replace(old);
                legacy.synchronize();
            }

            @Override
            public void removeTileEntity(final int x, final int y, final int z) {
                check();
                // Removal is immediate, not deferred.
                level.m_46747_(new BlockPos(x, y, z));
            }

            @Override
            public void markTileDirty(final int x, final int y, final int z, final Object old) {
                check();
                final BlockEntity tile = level.m_7702_(new BlockPos(x, y, z));
                // Throws when there is no envelope or the envelope does not own the given legacy
                // object, so a stale object cannot mark another tile dirty.
                if (!(tile instanceof LegacyBlockEntity legacy) || !legacy.owns(old)) {
                    throw new IllegalStateException("Legacy tile identity mismatch");
                }
                legacy.markLegacyDirty();
            }

            @Override
            public int light(final int x, final int y, final int z) {
                check();
                return level.m_46803_(new BlockPos(x, y, z));
            }

            @Override
            public int height(final int x, final int z) {
                check();
                // Uses the MOTION_BLOCKING heightmap.
                return level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
            }

            @Override
            public boolean canSeeSky(final int x, final int y, final int z) {
                check();
                return level.m_45527_(new BlockPos(x, y, z));
            }

            @Override
            public void neighborsChanged(final int x, final int y, final int z) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                // As with comparators, the block is captured now and the neighbour update runs
                // after commit.
                final net.minecraft.world.level.block.Block block = level.m_8055_(pos).m_60734_();
                content.afterCommit(level, () -> level.m_46672_(pos, block));
            }

            @Override
            public long seed() {
                // Read without the thread check.
                return level.m_7328_();
            }

            @Override
            public java.io.File legacySaveDirectory() {
                return LegacyDimensionHost.saveDirectory(level);
            }

            @Override
            public void transferPlayer(final HostWorldAccess.Transfer transfer) {
                check();
                // The transfer is queued on the dimension host only after commit.
                content.afterCommit(level, () -> dimensions.queue(transfer));
            }

            @Override
            public void portalCooldown(final java.util.UUID id, final int ticks) {
                check();
                // Offline players are ignored; the cooldown is set after commit.
                final ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                if (player != null) {
                    content.afterCommit(level, () -> player.m_287199_(ticks));
                }
            }

            @Override
            public int portalCooldown(final java.util.UUID id) {
                check();
                final ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                // An offline or unknown player reads as a cooldown of 0.
                return player == null ? 0 : player.m_287157_();
            }

            @Override
            public int[] findBlock(final String legacyKey, final int x, final int y, final int z, final int radius) {
                check();
                // The search is delegated to the dimension host.
                return dimensions.findBlock(level, legacyKey, x, y, z, radius);
            }

            @Override
            public void blockUpdated(final int x, final int y, final int z) {
                check();
                final BlockPos pos = new BlockPos(x, y, z);
                final BlockState state = level.m_8055_(pos);
                // Positions holding a legacy envelope are marked dirty instead; others get an
                // immediate update with the same state as old and new.
                if (level.m_7702_(pos) instanceof LegacyBlockEntity tile) {
                    tile.markLegacyDirty();
                } else {
                    level.m_7260_(pos, state, state, 3);
                }
            }
        };
    }
}
