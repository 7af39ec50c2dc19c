/*
 * Keeps a legacy world bound to whichever level the client currently holds. install makes a single
 * active instance and hooks its tick on the Forge event bus. After each client tick, and whenever
 * world() asks for the bound world, refresh compares the client's level with the last one it saw.
 * On a change it unbinds the old level and binds the new one through the legacy world services,
 * handing over an anonymous HostWorldAccess that answers legacy queries from the live level. Both
 * entry points run refresh inside services.items().inLegacy. Through this access, blocks and time
 * cannot be changed, while sounds, light, rays, tile entities and block events are forwarded.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;
import github.com.gengyoubo.mfcl.content.HostBiomeQueries;
import github.com.gengyoubo.mfcl.content.HostEntityQueries;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class ClientWorldBridge {
    /**
     * The most recent install wins, so world() serves only the services object given to that
     * latest call.
     */
    private static ClientWorldBridge active;
    private final LegacyServices services;
    /**
     * The level last bound, compared by reference. It is null before the first binding, while no
     * level is loaded, and after a failed bind.
     */
    private Level current;

    private ClientWorldBridge(LegacyServices services) {
        this.services = services;
    }

    public static void install(LegacyServices services) {
        ClientWorldBridge bridge = new ClientWorldBridge(services);
        active = bridge;
        MinecraftForge.EVENT_BUS.addListener(bridge::tick);
    }

    /**
     * The services instance must be the same object that was installed, since a different one
     * throws. Refreshing first makes the result match the client's level even between ticks.
     */
    static Object world(LegacyServices services) throws Exception {
        if (active == null || active.services != services) {
            throw new IllegalStateException("Client world bridge is not installed");
        }
        return services.items().inLegacy(() -> {
            active.refresh();
            return services.worlds().bound(active.current);
        });
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase refreshes, so the check runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        try {
            services.items().inLegacy(() -> {
                refresh();
                return null;
            });
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot refresh legacy client world", failure);
        }
    }

    private void refresh() {
        Level next = Minecraft.m_91087_().f_91073_;
        // When the level is the same object, nothing is rebound, so binding work happens only when
        // the client's level changes.
        if (next == current) return;
        try {
            if (current != null) services.worlds().unbind(current);
            // current is cleared before binding, so if bind throws, the next refresh sees a change
            // again and retries without unbinding a level that was never bound.
            current = null;

            Object legacyWorld = null;
            if (next != null) {
                // The dimension key and its legacy id are worked out once here, so the access
                // keeps reporting the values from bind time.
                final String dimension = next.m_46472_().m_135782_().toString();
                final int legacyDimension = services.dimensions().legacyId(dimension);
                legacyWorld = services.worlds().bind(next, new HostWorldAccess() {
                    @Override public String dimensionKey() { return dimension; }
                    @Override public int legacyDimensionId() { return legacyDimension; }
                    @Override public boolean clientSide() { return true; }
                    @Override public String biome(int x, int z) { return HostBiomeQueries.key(next, x, z); }
                    @Override
                    public void playSound(Sound sound) {
                        // A sound that excludes the local player is dropped on this client. The
                        // check needs both an excluded player and a local player to be present.
                        if (sound.excludedPlayer() != null
                                && Minecraft.m_91087_().f_91074_ != null
                                && sound.excludedPlayer().equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
                            return;
                        }
                        // The legacy sound id is mapped to a modern id before parsing. Playback
                        // always uses the MASTER source, with the sound's own volume, pitch and
                        // delay flag.
                        var id = ResourceLocation.parse(LegacySounds.modernId(sound.id()));
                        next.m_7785_(sound.x(), sound.y(), sound.z(),
                                SoundEvent.m_262824_(id), SoundSource.MASTER,
                                sound.volume(), sound.pitch(), sound.distanceDelay());
                    }
                    @Override public long gameTime() { return next.m_46467_(); }
                    @Override
                    public List<Entity> entities(double x1, double y1, double z1,
                                                 double x2, double y2, double z2) {
                        return HostEntityQueries.query(next, x1, y1, z1, x2, y2, z2);
                    }
                    @Override public long dayTime() { return next.m_46468_(); }
                    @Override public boolean powered(int x, int y, int z) { return next.m_276867_(new BlockPos(x, y, z)); }
                    @Override public int power(int x, int y, int z, int side) {
                        return next.m_277185_(new BlockPos(x, y, z), Direction.m_122376_(side));
                    }
                    // Both checks must pass for a position to count as loaded.
                    @Override public boolean loaded(int x, int y, int z) { return next.m_46739_(new BlockPos(x, y, z)) && next.m_46805_(new BlockPos(x, y, z)); }
                    @Override public void setDayTime(long time) { throw new UnsupportedOperationException("Client world cannot change authoritative time"); }
                    // Resolution order: a known opaque representation first, then the legacy
                    // mapping, and for an unmapped state an opaque representation. Without active
                    // content, only default block states can be expressed.
                    @Override
                    public Block block(int x, int y, int z) {
                        BlockState state = next.m_8055_(new BlockPos(x, y, z));
                        ModernContentBridge content = ModernContentBridge.active();
                        if (content != null) {
                            Block known = content.hostRepresentations().knownOpaque(state);
                            if (known != null) return known;
                            try {
                                return content.legacyBlock(state);
                            } catch (UnmappedLegacyBlockException absent) {
                                return content.hostRepresentations().opaque(state);
                            }
                        }
                        // With no content bridge there is no metadata mapping, so any non-default
                        // state throws rather than losing its properties.
                        if (!state.equals(state.m_60734_().m_49966_()))
                            throw new UnsupportedOperationException(
                                    "Block state requires a legacy metadata mapping: " + state);
                        String key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
                        // The legacy registry knows the grass block under its old name.
                        if (key.equals("minecraft:grass_block")) key = "minecraft:grass";
                        // Outside the grass rename the key is the registry id as it stands, for
                        // example the default state of minecraft:stone becomes
                        // Block("minecraft:stone", 0).
                        return new Block(key, 0);
                    }
                    @Override
                    public boolean setBlock(int x, int y, int z, Block block, int flags) {
                        throw new UnsupportedOperationException("Client world cannot change authoritative blocks");
                    }
                    @Override public List<Entity> players() {
                        // Players whose snapshot comes back null are left out of the list.
                        return next.m_6907_().stream()
                                .map(player -> HostEntityQueries.snapshot(next, player))
                                .filter(Objects::nonNull).toList();
                    }
                    @Override public int light(int x, int y, int z) { return next.m_46803_(new BlockPos(x, y, z)); }
                    // Height comes from the MOTION_BLOCKING heightmap.
                    @Override public int height(int x, int z) { return next.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z); }
                    @Override public boolean canSeeSky(int x, int y, int z) { return next.m_45527_(new BlockPos(x, y, z)); }
                    @Override public Hit rayTrace(double sx, double sy, double sz, double ex, double ey, double ez) {
                        Vec3 from = new Vec3(sx, sy, sz);
                        Vec3 to = new Vec3(ex, ey, ez);
                        // The ray tests block outline shapes, ignores fluids and passes no entity
                        // to the clip context.
                        BlockHitResult result = next.m_45547_(new ClipContext(from, to,
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
                        // A miss is reported to the legacy side as null rather than as a Hit.
                        if (result.m_6662_() == HitResult.Type.MISS) return null;
                        BlockPos pos = result.m_82425_();
                        // The Hit carries the block coordinates, the face's m_122411_ value and
                        // the exact hit location.
                        return new Hit(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), result.m_82434_().m_122411_(),
                                result.m_82450_().f_82479_, result.m_82450_().f_82480_, result.m_82450_().f_82481_);
                    }
                    @Override public boolean originalBlockRayTrace() { return true; }
                    @Override public Object tileEntity(int x, int y, int z) {
                        BlockEntity tile = next.m_7702_(new BlockPos(x, y, z));
                        // Only a LegacyBlockEntity exposes a legacy tile; any other block entity,
                        // or none, yields null.
                        return tile instanceof LegacyBlockEntity legacy ? legacy.legacy() : null;
                    }
                    @Override
                    public void blockEvent(int x, int y, int z, String key, int event, int data) {
                        try {
                            // The event is handed to legacy logic together with the legacy world
                            // bound to this level.
                            services.logic().event(key, services.worlds().bound(next), x, y, z, event, data);
                        } catch (Exception failure) {
                            throw new IllegalStateException("Cannot apply original client block event", failure);
                        }
                    }
                    @Override public void markTileDirty(int x, int y, int z, Object legacyTile) {
                        // Only legacy block entities are marked. The model data request makes
                        // LegacyBlockModel recompute its contextual geometry for that position.
                        if (next.m_7702_(new BlockPos(x, y, z)) instanceof LegacyBlockEntity tile) {
                            tile.m_6596_();
                            tile.requestModelDataUpdate();
                        }
                    }
                    @Override public void blockUpdated(int x, int y, int z) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = next.m_8055_(pos);
                        // The same state is passed as old and new with flags 3, so listeners see
                        // an update without a block change.
                        next.m_7260_(pos, state, state, 3);
                    }
                });
                // current is set only after bind returns, so a failed bind leaves it null.
                current = next;
            }

            // Point the legacy client's world field at the newly bound legacy world.
            Class<?> mc = services.loader().loadClass("net.minecraft.client.Minecraft");
            // When no level is loaded, legacyWorld is still null here, so the legacy client's
            // field is cleared rather than left pointing at the old world.
            mc.getField("field_71441_e").set(mc.getMethod("func_71410_x").invoke(null), legacyWorld);
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot bind legacy client world", failure);
        }
    }
}
