/*
 * Lets legacy code treat a host world as one of its own world objects. bind generates, once per
 * side, a subclass of the legacy client or server world class with ASM and creates an instance
 * without running constructors. It fills the fields legacy code reads by reflection and records a
 * Binding under both the host identity (per-instance map) and the facade object (static DISPATCH).
 * The generated methods call the static methods here with the facade as first argument; most
 * resolve the Binding through DISPATCH, enforce the owner thread and forward to HostWorldAccess,
 * translating blocks, entities, vectors and biomes. Entity queries mirror host snapshots, and
 * between beginEntityQueries and commitEntityMotion mirrors are reused so their motion changes can
 * be pushed back.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Binds each original world object to one host world and forwards its extensive
 * semantic API.
 */
public final class LegacyWorlds implements AutoCloseable {
    /**
     * Static, so the generated facade's static callbacks can find a binding from the facade object
     * alone, across every LegacyWorlds instance. Identity keys mean facade equals/hashCode are
     * never consulted; the synchronized wrapper covers single calls, while iteration must lock the
     * map itself.
     */
    private static final Map<Object, Binding> DISPATCH = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Host identity to binding, compared by reference; only touched inside synchronized methods of
     * this instance.
     */
    private final Map<Object, Binding> worlds = new IdentityHashMap<>();
    private final ClassLoader loader;
    private final LegacyClientData items;
    private final LegacyBiomes biomes;
    /**
     * Facade classes are generated lazily, at most once per side per instance, and reused by every
     * later bind of that side.
     */
    private Class<?> clientFacade;
    private Class<?> serverFacade;

    /**
     * Per-world state shared by the static callbacks. The mutable fields are not synchronized;
     * check() confines their use to the thread that created the binding.
     */
    private static final class Binding {
        final Object world;
        final HostWorldAccess host;
        /**
         * Captured in the constructor, so it is whichever thread called bind.
         */
        final Thread owner;
        final ClassLoader loader;
        final LegacyClientData items;
        final LegacyBiomes biomes;
        /**
         * Filled only while motionCapture is on; insertion order makes commitEntityMotion apply
         * motion in the order entities were first mirrored. snapshots keeps the first host
         * snapshot per id for comparison.
         */
        final Map<UUID, Object> queried = new LinkedHashMap<>();
        final Map<UUID, HostWorldAccess.Entity> snapshots = new LinkedHashMap<>();
        boolean motionCapture;
        /**
         * Game time of the cached players list; Long.MIN_VALUE forces a rebuild on the first
         * players() call.
         */
        long playersAt = Long.MIN_VALUE;
        List<Object> players = List.of();

        Binding(Object world, HostWorldAccess host, LegacyClientData items,
                LegacyBiomes biomes) {
            this.world = world;
            this.host = host;
            this.loader = items.loader();
            this.items = items;
            this.biomes = biomes;
            this.owner = Thread.currentThread();
        }

        /**
         * Every lookup path calls this, so a binding used from any thread other than its creator
         * fails fast with IllegalStateException.
         */
        void check() {
            if (Thread.currentThread() != owner) {
                throw new IllegalStateException("Legacy world access must run on its host owner thread");
            }
        }
    }

    public LegacyWorlds(LegacyClientData items, LegacyBiomes biomes) {
        this.loader = items.loader();
        this.items = items;
        this.biomes = biomes;
    }

    /**
     * Throws when the identity was never bound or was unbound; findBound is the variant that
     * returns null instead.
     */
    public synchronized Object bound(Object hostIdentity) {
        Binding binding = worlds.get(hostIdentity);
        if (binding == null) throw new IllegalStateException("Host world has no legacy binding");
        binding.check();
        return binding.world;
    }

    public synchronized Object findBound(Object hostIdentity) {
        Binding binding = worlds.get(hostIdentity);
        if (binding == null) return null;
        binding.check();
        return binding.world;
    }

    /**
     * Reverse lookup by linear scan over this instance's bindings, comparing the legacy world by
     * reference; null when it belongs to no binding here.
     */
    public synchronized Object host(Object legacyWorld) {
        for (var entry : worlds.entrySet()) {
            if (entry.getValue().world == legacyWorld) {
                entry.getValue().check();
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Idempotent per identity: a second call returns the existing world and never looks at host,
     * so host is only required on the first bind.
     */
    public synchronized Object bind(Object hostIdentity, HostWorldAccess host) throws Exception {
        Binding existing = worlds.get(hostIdentity);
        if (existing != null) {
            existing.check();
            return existing.world;
        }
        Objects.requireNonNull(host, "Host world access");
        Class<?> facade;
        if (host.clientSide()) {
            if (clientFacade == null) clientFacade = defineFacade(true);
            facade = clientFacade;
        } else {
            if (serverFacade == null) serverFacade = defineFacade(false);
            facade = serverFacade;
        }
        // No constructor runs on the facade, so every field the legacy world code relies on has to
        // be assigned below by hand.
        Object world = allocate(facade);
        Class<?> providerType = loader.loadClass("net.minecraft.world.WorldProvider");
        int dimension = host.legacyDimensionId();
        // Only dimensions other than 0, -1 and 1 that DimensionManager reports as registered use
        // their registered provider; for example dimension 7, if registered, goes through
        // createProviderFor(7), while dimension -1 always gets a fresh WorldProviderSurface.
        boolean original = dimension != 0 && dimension != -1 && dimension != 1
                && (Boolean) loader.loadClass("net.minecraftforge.common.DimensionManager")
                .getMethod("isDimensionRegistered", int.class).invoke(null, dimension);
        Object provider = original
                ? loader.loadClass("net.minecraftforge.common.DimensionManager")
                .getMethod("createProviderFor", int.class).invoke(null, dimension)
                : loader.loadClass("net.minecraft.world.WorldProviderSurface").getConstructor().newInstance();
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73011_w", provider);
        set(loader.loadClass("net.minecraft.world.World"), world, "field_72995_K",
                host.clientSide());
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73012_v",
                new Random());
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73021_x",
                new ArrayList<>());
        set(loader.loadClass("net.minecraft.world.World"), world, "field_73010_i",
                new java.util.AbstractList<>() {
                    // A live view rather than a copy: each get and size call goes through
                    // players(world), which refreshes per game tick. It works only after the
                    // binding is put into DISPATCH at the end of bind; touching it earlier throws
                    // the expired-binding error.
                    public Object get(int index) { return players(world).get(index); }
                    public int size() { return players(world).size(); }
                });
        // WorldInfo is built from an NBT compound whose only entry is "RandomSeed" set to the host
        // seed.
        Object infoData = loader.loadClass("net.minecraft.nbt.NBTTagCompound")
                .getConstructor().newInstance();
        infoData.getClass().getMethod("func_74772_a", String.class, long.class)
                .invoke(infoData, "RandomSeed", host.seed());
        Object info = loader.loadClass("net.minecraft.world.storage.WorldInfo")
                .getConstructor(loader.loadClass("net.minecraft.nbt.NBTTagCompound"))
                .newInstance(infoData);
        set(loader.loadClass("net.minecraft.world.World"), world, "field_72986_A", info);
        set(loader.loadClass("net.minecraft.world.World"), world, "field_96442_D",
                loader.loadClass("net.minecraft.scoreboard.Scoreboard")
                        .getConstructor().newInstance());
        // Storage fields are assigned only when the host has a save directory; otherwise they keep
        // the null left by allocation.
        if (host.legacySaveDirectory() != null) storage(world, host.legacySaveDirectory(), dimension);
        set(providerType, provider, "field_76574_g", dimension);
        // The dimension id is set on the provider first because a registered provider is then
        // handed the world through func_76558_a; field_76579_a is set afterwards for both kinds of
        // provider.
        if (original) {
            providerType.getMethod("func_76558_a",
                    loader.loadClass("net.minecraft.world.World")).invoke(provider, world);
        }
        set(providerType, provider, "field_76579_a", world);
        // Registration happens last, so a failure anywhere above leaves neither map holding a
        // half-built world.
        Binding binding = new Binding(world, host, items, biomes);
        worlds.put(hostIdentity, binding);
        DISPATCH.put(world, binding);
        return world;
    }

    /**
     * Unknown identities are ignored. The shared MapStorage for the save directory is dropped only
     * when no remaining binding uses an equal directory; with two dimensions bound to one save
     * folder, unbinding one keeps the storage for the other.
     */
    public synchronized void unbind(Object hostIdentity) {
        Binding binding = worlds.get(hostIdentity);
        if (binding == null) return;
        binding.check();
        worlds.remove(hostIdentity);
        DISPATCH.remove(binding.world);
        File directory = binding.host.legacySaveDirectory();
        if (directory != null && worlds.values().stream()
                .noneMatch(other -> directory.equals(other.host.legacySaveDirectory()))) {
            storages.remove(directory);
        }
    }

    /**
     * Both callbacks default to doing nothing, so hook implementations override only what they
     * need.
     */
    public interface Lifecycle {
        default void loaded(Object world, int dimension) throws Exception {}
        default void saving(Object world, int dimension) throws Exception {}
    }

    /**
     * Copy-on-write lets hooks be registered while loaded or save iterate over them without
     * locking.
     */
    private final java.util.concurrent.CopyOnWriteArrayList<Lifecycle> lifecycles =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public void lifecycle(Lifecycle hooks) { lifecycles.add(Objects.requireNonNull(hooks)); }

    /**
     * Hooks run inside items.inLegacy in registration order; an exception from one stops the rest
     * and propagates to the caller.
     */
    public void loaded(Object hostIdentity) throws Exception {
        Object world = bound(hostIdentity);
        int dimension = binding(world).host.legacyDimensionId();
        items.inLegacy(() -> {
            for (Lifecycle hooks : lifecycles) hooks.loaded(world, dimension);
            return null;
        });
    }

    /**
     * Flushes the shared storage and then the per-world storage by calling func_75744_a on each
     * non-null one, then runs the saving hooks. Both fields are null for worlds bound without a
     * save directory, and those are skipped.
     */
    public void save(Object hostIdentity) throws Exception {
        Object world = bound(hostIdentity);
        int dimension = binding(world).host.legacyDimensionId();
        items.inLegacy(() -> {
            Class<?> type = loader.loadClass("net.minecraft.world.World");
            Class<?> storage = loader.loadClass("net.minecraft.world.storage.MapStorage");
            for (String field : List.of("field_72988_C", "perWorldStorage")) {
                Object data = type.getField(field).get(world);
                if (data != null) storage.getMethod("func_75744_a").invoke(data);
            }
            for (Lifecycle hooks : lifecycles) hooks.saving(world, dimension);
            return null;
        });
    }

    /**
     * One shared MapStorage per save root, used by every world bound with an equal directory;
     * unbind removes an entry when its last user goes.
     */
    private final Map<File, Object> storages = new HashMap<>();

    /**
     * Assigns three storage fields: a save handler rooted at the directory, the shared MapStorage,
     * and a per-world MapStorage whose data folder is the root for dimension 0 and DIM<n> beneath
     * it otherwise, for example DIM-1 or DIM7.
     */
    private void storage(Object world, File directory, int dimension) throws Exception {
        Class<?> storage = loader.loadClass("net.minecraft.world.storage.MapStorage");
        Class<?> handler = loader.loadClass("net.minecraft.world.storage.ISaveHandler");
        Object shared = storages.get(directory);
        if (shared == null) storages.put(directory, shared = storage.getConstructor(handler)
                .newInstance(saveHandler(directory, directory)));
        Class<?> worldType = loader.loadClass("net.minecraft.world.World");
        set(worldType, world, "field_73019_z", saveHandler(directory, directory));
        set(worldType, world, "field_72988_C", shared);
        set(worldType, world, "perWorldStorage", storage.getConstructor(handler).newInstance(
                saveHandler(directory, dimension == 0 ? directory
                        : new File(directory, "DIM" + dimension))));
    }

    /**
     * Builds an ISaveHandler as a dynamic proxy that answers only the named methods. Any other
     * method returns null. Identity-based hashCode and equals keep each proxy distinct when it is
     * used as a map key.
     */
    private Object saveHandler(File root, File data) throws Exception {
        Class<?> type = loader.loadClass("net.minecraft.world.storage.ISaveHandler");
        // A legacy save handler creates its world directory, where mods write files directly.
        root.mkdirs();
        return java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {type},
                (proxy, method, args) -> switch (method.getName()) {
                    case "func_75765_b" -> root;
                    case "func_75760_g" -> root.getName();
                    // Resolves data files under the data folder, creating it on demand; with data
                    // = save/DIM7 and args[0] = "foo" the result is save/DIM7/data/foo.dat.
                    case "func_75758_b" -> { File folder = new File(data, "data");
                        folder.mkdirs(); yield new File(folder, args[0] + ".dat"); }
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    case "toString" -> "MFCL legacy save " + root;
                    default -> null;
                });
    }

    /**
     * Package-level access for other bridge classes to the host behind a facade, under the same
     * owner-thread check.
     */
    static HostWorldAccess access(Object world) { return binding(world).host; }

    /**
     * Iterating a synchronized map's view requires holding its lock, hence the block. Instead of
     * calling check, it skips bindings owned by other threads, returning the first server-side
     * binding of this thread with a matching dimension, or null.
     */
    static Object serverWorld(int dimension) {
        synchronized (DISPATCH) {
            for (Binding binding : DISPATCH.values()) {
                if (!binding.host.clientSide() && binding.owner == Thread.currentThread()
                        && binding.host.legacyDimensionId() == dimension) return binding.world;
            }
        }
        return null;
    }

    /**
     * Builds a new legacy Chunk on every call through its (World, int, int) constructor; nothing
     * is cached or loaded from the host here.
     */
    public static Object chunk(Object world, int x, int z) {
        Binding binding = binding(world);
        try {
            return binding.loader.loadClass("net.minecraft.world.chunk.Chunk")
                    .getConstructor(binding.loader.loadClass("net.minecraft.world.World"),
                            int.class, int.class).newInstance(world, x, z);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void close() {
        for (Binding binding : worlds.values()) DISPATCH.remove(binding.world);
        worlds.clear();
    }

    /**
     * Central lookup for the static callbacks; throws once the world was unbound or closed, and
     * enforces the owner thread.
     */
    private static Binding binding(Object world) {
        Binding binding = DISPATCH.get(world);
        if (binding == null) throw new IllegalStateException("Legacy world binding has expired");
        binding.check();
        return binding;
    }

    /**
     * The facade passes true from func_82737_E and false from func_72820_D, selecting host game
     * time or day time respectively.
     */
    public static long time(Object world, boolean total) {
        Binding binding = binding(world);
        return total ? binding.host.gameTime() : binding.host.dayTime();
    }

    /**
     * Played for everyone: no delay and no excluded player.
     */
    public static void sound(Object world, double x, double y, double z, String id, float volume, float pitch) {
        binding(world).host.playSound(new HostWorldAccess.Sound(x, y, z, id, volume, pitch, false, null));
    }

    /**
     * Server-side hosts ignore this call; only client hosts play the sound, passing the delay flag
     * through.
     */
    public static void localSound(Object world, double x, double y, double z, String id,
                                  float volume, float pitch, boolean delay) {
        HostWorldAccess host = binding(world).host;
        if (host.clientSide()) host.playSound(new HostWorldAccess.Sound(x, y, z, id, volume, pitch, delay, null));
    }

    /**
     * With exclude set, as from the facade's func_85173_a, the entity's profile id (func_146103_bH
     * then getId) is excluded. The sound sits at the entity's x and z, with y lowered by
     * field_70129_M; y 65.0 and 1.62 give 63.38.
     */
    public static void entitySound(Object world, Object entity, String id, float volume,
                                   float pitch, boolean exclude) throws ReflectiveOperationException {
        Binding bound = binding(world);
        Class<?> type = bound.loader.loadClass("net.minecraft.entity.Entity");
        UUID except = null;
        if (exclude) {
            Object profile = entity.getClass().getMethod("func_146103_bH").invoke(entity);
            except = (UUID) profile.getClass().getMethod("getId").invoke(profile);
        }
        bound.host.playSound(new HostWorldAccess.Sound(type.getField("field_70165_t").getDouble(entity),
                type.getField("field_70163_u").getDouble(entity) - type.getField("field_70129_M").getFloat(entity),
                type.getField("field_70161_v").getDouble(entity), id, volume, pitch, false, except));
    }

    public static void setTime(Object world, long time) {
        binding(world).host.setDayTime(time);
    }

    /**
     * Client hosts accept nothing. Item entities are first offered to an open drop scope; other
     * items become host item entities and arrows become host projectiles. Any other entity type is
     * refused with false, and any reflective failure is wrapped.
     */
    public static boolean spawn(Object world, Object entity) {
        Binding bound = binding(world);
        if (bound.host.clientSide()) return false;
        try {
            ClassLoader loader = bound.loader;
            Class<?> arrowType = loader.loadClass("net.minecraft.entity.projectile.EntityArrow");
            // Dropped items go to the innermost open drop scope (a player's menu or item use);
            // without one they become host item entities at the legacy entity's position.
            boolean item = loader.loadClass("net.minecraft.entity.item.EntityItem").isInstance(entity);
            // A true result means a drop scope took the item, so no host item entity is spawned.
            if (item && LegacyDeviceContainers.drop(entity)) return true;
            if (!item && !arrowType.isInstance(entity)) return false;
            Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
            double x = entityType.getField("field_70165_t").getDouble(entity);
            double y = entityType.getField("field_70163_u").getDouble(entity);
            double z = entityType.getField("field_70161_v").getDouble(entity);
            if (item) {
                LegacyClientData.Stack stack = bound.items.snapshot(
                        entity.getClass().getMethod("func_92059_d").invoke(entity));
                // An item whose stack snapshots to null still counts as spawned, but nothing
                // appears in the host world.
                if (stack != null) bound.host.spawnItem(x, y, z, stack);
                return true;
            }
            double mx = entityType.getField("field_70159_w").getDouble(entity);
            double my = entityType.getField("field_70181_x").getDouble(entity);
            double mz = entityType.getField("field_70179_y").getDouble(entity);
            // Damage, burning state and the shooter's UUID travel with the projectile; an arrow
            // without shooter gets a null owner.
            double damage = (Double) arrowType.getMethod("func_70242_d").invoke(entity);
            boolean burning = (Boolean) entityType.getMethod("func_70027_ad").invoke(entity);
            Object shooter = arrowType.getField("field_70250_c").get(entity);
            UUID owner = shooter == null ? null
                    : (UUID) entityType.getMethod("func_110124_au").invoke(shooter);
            bound.host.spawnProjectile(new HostWorldAccess.Projectile(
                    x, y, z, mx, my, mz, damage, burning, owner));
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot translate legacy entity spawn", e);
        }
    }

    /**
     * LegacyHostRegistry representations take priority over the legacy block registry. The key set
     * is checked first, so an absent key raises UnmappedLegacyBlockException rather than being
     * looked up.
     */
    public static Object block(Object world, int x, int y, int z) {
        Binding binding = binding(world);
        HostWorldAccess.Block block = binding.host.block(x, y, z);
        Object represented = LegacyHostRegistry.block(binding.loader, block.legacyKey());
        if (represented != null) return represented;
        try {
            Object registry = binding.loader.loadClass("net.minecraft.block.Block")
                    .getField("field_149771_c").get(null);
            var keys = (java.util.Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry);
            if (!keys.contains(block.legacyKey())) {
                throw new UnmappedLegacyBlockException("No old Block representation: " + block.legacyKey());
            }
            return registry.getClass().getMethod("func_82594_a", String.class)
                    .invoke(registry, block.legacyKey());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int metadata(Object world, int x, int y, int z) {
        return binding(world).host.block(x, y, z).metadata();
    }

    /**
     * Keeps the block key currently in the host and replaces only its metadata, passing the legacy
     * flags through; this costs a host read and a host write.
     */
    public static boolean metadata(Object world, int x, int y, int z, int metadata, int flags) {
        HostWorldAccess host = binding(world).host;
        return host.setBlock(x, y, z, new HostWorldAccess.Block(host.block(x, y, z).legacyKey(), metadata), flags);
    }

    /**
     * If the host asks for the original algorithm, the generated mfcl$originalRayTrace runs the
     * superclass implementation on the facade. Otherwise the host traces between the two vectors,
     * ignoring the three flags. A miss gives null, and a hit becomes a MovingObjectPosition with
     * block coordinates, side and a Vec3 hit point.
     */
    public static Object rayTrace(Object world, Object start, Object end,
                                  boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox,
                                  boolean returnLastUncollidableBlock) {
        Binding binding = binding(world);
        try {
            Class<?> vecType = binding.loader.loadClass("net.minecraft.util.Vec3");
            if (binding.host.originalBlockRayTrace()) {
                return world.getClass().getMethod("mfcl$originalRayTrace",
                        vecType, vecType, boolean.class, boolean.class, boolean.class)
                        .invoke(world, start, end, stopOnLiquid,
                                ignoreBlockWithoutBoundingBox,
                                returnLastUncollidableBlock);
            }
            double sx = vecType.getField("field_72450_a").getDouble(start);
            double sy = vecType.getField("field_72448_b").getDouble(start);
            double sz = vecType.getField("field_72449_c").getDouble(start);
            double ex = vecType.getField("field_72450_a").getDouble(end);
            double ey = vecType.getField("field_72448_b").getDouble(end);
            double ez = vecType.getField("field_72449_c").getDouble(end);
            HostWorldAccess.Hit hit = binding.host.rayTrace(sx, sy, sz, ex, ey, ez);
            if (hit == null) return null;
            Object point = vecType.getMethod("func_72443_a", double.class, double.class, double.class)
                    .invoke(null, hit.hitX(), hit.hitY(), hit.hitZ());
            return binding.loader.loadClass("net.minecraft.util.MovingObjectPosition")
                    .getConstructor(int.class, int.class, int.class, int.class, vecType)
                    .newInstance(hit.x(), hit.y(), hit.z(), hit.side(), point);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns whatever object the host holds at that position, without conversion.
     */
    public static Object tile(Object world, int x, int y, int z) {
        return binding(world).host.tileEntity(x, y, z);
    }

    public static void tile(Object world, int x, int y, int z, Object tile) { binding(world).host.setTileEntity(x, y, z, tile); }
    public static void removeTile(Object world, int x, int y, int z) { binding(world).host.removeTileEntity(x, y, z); }
    public static void dirty(Object world, int x, int y, int z, Object tile) { binding(world).host.markTileDirty(x, y, z, tile); }
    public static void updated(Object world, int x, int y, int z) { binding(world).host.blockUpdated(x, y, z); }
    public static boolean powered(Object world, int x, int y, int z) { return binding(world).host.powered(x, y, z); }
    public static int power(Object world, int x, int y, int z, int side) {
        return binding(world).host.power(x, y, z, side);
    }
    public static boolean loaded(Object world, int x, int y, int z) { return binding(world).host.loaded(x, y, z); }
    /**
     * Same as selectedEntities with no selector.
     */
    public static List<Object> entities(Object world, Class<?> type, Object box) {
        return selectedEntities(world, type, box, null);
    }

    /**
     * During motion capture a UUID maps to one mirror, so repeated queries return the same legacy
     * object and its changes accumulate; the first snapshot is kept for comparison. Outside
     * capture each call builds a fresh mirror and records nothing.
     */
    private static Object mirrored(Binding binding, Object world, HostWorldAccess.Entity snapshot)
            throws Exception {
        Object entity = binding.motionCapture ? binding.queried.get(snapshot.id()) : null;
        if (entity == null) {
            entity = LegacyEntityAccess.mirror(binding.items, world, snapshot,
                    binding.host.existingEntity(snapshot.id()));
            if (binding.motionCapture) {
                binding.queried.put(snapshot.id(), entity);
                binding.snapshots.put(snapshot.id(), snapshot);
            }
        }
        return entity;
    }

    /**
     * Rebuilt when the host game time has moved on, or on every call during capture so mirrors are
     * registered in the capture maps. Two calls at game time 100 share one immutable list, while a
     * call at 101 rebuilds it.
     */
    private static List<Object> players(Object world) {
        Binding binding = binding(world);
        long now = binding.host.gameTime();
        if (binding.playersAt != now || binding.motionCapture) {
            try {
                var result = new ArrayList<Object>();
                for (HostWorldAccess.Entity snapshot : binding.host.players()) {
                    result.add(mirrored(binding, world, snapshot));
                }
                binding.players = List.copyOf(result);
                binding.playersAt = now;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot mirror host players", e);
            }
        }
        return binding.players;
    }

    /**
     * Only constructs the legacy Explosion and sets its fire and smoking flags for the caller.
     * Server-side hosts perform the actual explosion, and client hosts skip it.
     */
    public static Object explode(Object world, Object source, double x, double y, double z,
                                 float power, boolean fire, boolean smoking) {
        Binding binding = binding(world);
        try {
            Class<?> type = binding.loader.loadClass("net.minecraft.world.Explosion");
            Object explosion = type.getConstructor(
                    binding.loader.loadClass("net.minecraft.world.World"),
                    binding.loader.loadClass("net.minecraft.entity.Entity"),
                    double.class, double.class, double.class, float.class)
                    .newInstance(world, source, x, y, z, power);
            type.getField("field_77286_a").setBoolean(explosion, fire);
            type.getField("field_82755_b").setBoolean(explosion, smoking);
            if (!binding.host.clientSide()) binding.host.explode(x, y, z, power, fire, smoking);
            return explosion;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot forward original explosion", e);
        }
    }
    /**
     * The box's six bounds are passed to the host in field order. Every snapshot is mirrored
     * before filtering, so during capture even filtered-out entities enter the capture maps. The
     * result is a mutable ArrayList filtered by type and, when present, the selector's
     * func_82704_a.
     */
    public static List<Object> selectedEntities(Object world, Class<?> type, Object box, Object selector) {
        Binding binding = binding(world);
        try {
            Class<?> aabb = binding.loader.loadClass("net.minecraft.util.AxisAlignedBB");
            List<HostWorldAccess.Entity> snapshots = binding.host.entities(
                    aabb.getField("field_72340_a").getDouble(box),
                    aabb.getField("field_72338_b").getDouble(box),
                    aabb.getField("field_72339_c").getDouble(box),
                    aabb.getField("field_72336_d").getDouble(box),
                    aabb.getField("field_72337_e").getDouble(box),
                    aabb.getField("field_72334_f").getDouble(box));
            var result = new ArrayList<Object>();
            for (HostWorldAccess.Entity snapshot : snapshots) {
                Object entity = mirrored(binding, world, snapshot);
                if (type.isInstance(entity) && (selector == null
                        || (Boolean) binding.loader.loadClass("net.minecraft.command.IEntitySelector")
                        .getMethod("func_82704_a", binding.loader.loadClass("net.minecraft.entity.Entity"))
                        .invoke(selector, entity))) result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot query host entities", e);
        }
    }
    /**
     * Relies on entities returning a mutable list for removeIf. Entities whose func_110124_au
     * equals the excluded entity's are removed, and a null excluded entity removes nothing.
     */
    public static List<Object> excludingEntity(Object world, Object excluded, Object box) {
        Binding binding = binding(world);
        try {
            Class<?> entity = binding.loader.loadClass("net.minecraft.entity.Entity");
            Object id = excluded == null ? null : entity.getMethod("func_110124_au").invoke(excluded);
            List<Object> result = entities(world, entity, box);
            if (id != null) result.removeIf(value -> {
                try {
                    return id.equals(entity.getMethod("func_110124_au").invoke(value));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any earlier capture is discarded without applying it before capture is switched on.
     */
    public static void beginEntityQueries(Object world) {
        clearEntityQueries(world);
        binding(world).motionCapture = true;
    }

    /**
     * Drops captured mirrors and snapshots without pushing motion to the host, and turns capture
     * off.
     */
    public static void clearEntityQueries(Object world) {
        Binding binding = binding(world);
        binding.queried.clear();
        binding.snapshots.clear();
        binding.motionCapture = false;
    }

    /**
     * Applies motion only for mirrors whose x, y, z motion, fall distance or love value differ
     * exactly from the first snapshot. A mirror whose motionX went from 0 to 0.2 is sent, and an
     * unchanged one is skipped. The finally block ends capture even when a read or apply fails.
     */
    public static void commitEntityMotion(Object world) throws Exception {
        Binding binding = binding(world);
        try {
            for (var entry : binding.queried.entrySet()) {
                HostWorldAccess.Motion next = LegacyEntityAccess.motion(binding.loader,
                        entry.getValue(), entry.getKey());
                HostWorldAccess.Entity previous = binding.snapshots.get(entry.getKey());
                if (next.x() != previous.motionX() || next.y() != previous.motionY()
                        || next.z() != previous.motionZ()
                        || next.fallDistance() != previous.fallDistance()
                        || next.love() != previous.love()) binding.host.applyMotion(next);
            }
        } finally {
            clearEntityQueries(world);
        }
    }
    /**
     * Light, height and sky access are direct host forwards, subject only to the binding lookup.
     */
    public static int light(Object world, int x, int y, int z) { return binding(world).host.light(x, y, z); }
    public static int height(Object world, int x, int z) { return binding(world).host.height(x, z); }
    public static boolean canSeeSky(Object world, int x, int y, int z) {
        return binding(world).host.canSeeSky(x, y, z);
    }
    /**
     * A negative range searches a cube of half-width 256 with no distance limit. Otherwise the
     * cube spans ±range and only squared distances below range² qualify; with range 8, a player at
     * squared distance 50 wins and one at 70 in the cube's corner is ignored. Strict comparison
     * keeps the first of equal candidates.
     */
    public static Object closestPlayer(Object world, double x, double y, double z, double range) {
        Binding binding = binding(world);
        try {
            double reach = range < 0 ? 256.0 : range;
            Object box = binding.loader.loadClass("net.minecraft.util.AxisAlignedBB")
                    .getMethod("func_72330_a", double.class, double.class, double.class,
                            double.class, double.class, double.class)
                    .invoke(null, x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
            Class<?> entity = binding.loader.loadClass("net.minecraft.entity.Entity");
            Method distance = entity.getMethod("func_70092_e", double.class, double.class, double.class);
            Object closest = null;
            double best = range < 0 ? Double.MAX_VALUE : range * range;
            for (Object player : entities(world, binding.loader.loadClass("net.minecraft.entity.player.EntityPlayer"), box)) {
                double squared = (Double) distance.invoke(player, x, y, z);
                if (squared < best) { best = squared; closest = player; }
            }
            return closest;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot query the closest host player", e);
        }
    }

    /**
     * Uses the entity's x, y and z fields as the search centre.
     */
    public static Object closestPlayerTo(Object world, Object entity, double range) {
        try {
            Class<?> type = binding(world).loader.loadClass("net.minecraft.entity.Entity");
            return closestPlayer(world, type.getField("field_70165_t").getDouble(entity),
                    type.getField("field_70163_u").getDouble(entity),
                    type.getField("field_70161_v").getDouble(entity), range);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Visits the six face neighbours in the order -x, +x, -y, +y, -z, +z, calling the legacy
     * neighbour callback on each qualifying block with the source block. The host is notified
     * once, after all of them; an unmappable neighbour block throws from block().
     */
    public static void neighbors(Object world, int x, int y, int z, Object source) {
        Binding binding = binding(world);
        try {
            Class<?> type = binding.loader.loadClass("net.minecraft.block.Block");
            Method changed = type.getMethod("func_149695_a",
                    binding.loader.loadClass("net.minecraft.world.World"),
                    int.class, int.class, int.class, type);
            for (int[] side : new int[][] {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0},
                    {0, 1, 0}, {0, 0, -1}, {0, 0, 1}}) {
                int nx = x + side[0];
                int ny = y + side[1];
                int nz = z + side[2];
                HostWorldAccess.Block cell = binding.host.block(nx, ny, nz);
                // Only original mod blocks receive the legacy neighbour callback.
                if (cell.legacyKey().startsWith("minecraft:")
                        || cell.legacyKey().startsWith("mfcl_host:")) continue;
                changed.invoke(block(world, nx, ny, nz), world, nx, ny, nz, source);
            }
            binding.host.neighborsChanged(x, y, z);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot notify original neighbours", e);
        }
    }

    /**
     * Entity state bytes from legacy code are accepted and dropped.
     */
    public static void entityState(Object world, Object entity, byte state) {}
    public static void comparators(Object world, int x, int y, int z, Object block) {
        binding(world).host.updateComparators(x, y, z);
    }

    /**
     * Reverse registry lookup from block object to its registered key; the registry result is
     * passed on as is.
     */
    private static String blockKey(Binding binding, Object block) {
        try {
            Object registry = binding.loader.loadClass("net.minecraft.block.Block")
                    .getField("field_149771_c").get(null);
            return (String) registry.getClass().getMethod("func_148750_c", Object.class)
                    .invoke(registry, block);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void blockEvent(Object world, int x, int y, int z, Object block,
                                   int event, int data) {
        Binding binding = binding(world);
        binding.host.blockEvent(x, y, z, blockKey(binding, block), event, data);
    }

    public static void schedule(Object world, int x, int y, int z, Object block, int delay) {
        Binding binding = binding(world);
        binding.host.schedule(x, y, z, blockKey(binding, block), delay);
    }

    /**
     * Exact key comparison; any other key, including other air-like blocks, counts as not air.
     */
    public static boolean air(Object world, int x, int y, int z) {
        return binding(world).host.block(x, y, z).legacyKey().equals("minecraft:air");
    }

    /**
     * The host biome key is turned into a legacy biome object by LegacyBiomes.
     */
    public static Object biome(Object world, int x, int z) {
        Binding binding = binding(world);
        return binding.biomes.resolve(binding.host.biome(x, z));
    }

    /**
     * A null biome returns before the binding is even looked up; client hosts refuse the change
     * with UnsupportedOperationException.
     */
    public static void setBiome(Object world, int x, int z, Object biome) {
        if (biome == null) return;
        Binding binding = binding(world);
        if (binding.host.clientSide()) throw new UnsupportedOperationException(
                "Legacy client cannot mutate authoritative biomes");
        binding.host.setBiome(x, z, binding.biomes.key(biome));
    }

    /** Preserves placement-specific gates without routing through legacy set-block. */
    public static boolean canPlace(Object world, Object target, int x, int y, int z,
                                    boolean ignoreCollision, int side, Object entity, Object stack) {
        // Three checks short-circuit in order: the existing block's isReplaceable, the host's own
        // placement test for the target key with metadata 0, then the target's func_149707_d with
        // the side. Any failure is wrapped in IllegalStateException.
        Binding binding = binding(world);
        try {
            Class<?> type = binding.loader.loadClass("net.minecraft.block.Block");
            Object registry = type.getField("field_149771_c").get(null);
            String key = (String) registry.getClass().getMethod("func_148750_c", Object.class)
                    .invoke(registry, target);
            Object existing = block(world, x, y, z);
            return (Boolean) type.getMethod("isReplaceable",
                            binding.loader.loadClass("net.minecraft.world.IBlockAccess"),
                            int.class, int.class, int.class)
                    .invoke(existing, world, x, y, z)
                    && binding.host.canPlaceBlock(new HostWorldAccess.Block(key, 0), x, y, z)
                    && (Boolean) type.getMethod("func_149707_d",
                            binding.loader.loadClass("net.minecraft.world.World"),
                            int.class, int.class, int.class, int.class)
                    .invoke(target, world, x, y, z, side);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot evaluate old placement conditions", e);
        }
    }

    /**
     * Writes air with metadata 0 and flags 3 through the host.
     */
    public static boolean removeBlock(Object world, int x, int y, int z) {
        return binding(world).host.setBlock(x, y, z,
                new HostWorldAccess.Block("minecraft:air", 0), 3);
    }

    /**
     * Asks the legacy block at the position for isSideSolid; any reflective or resolution failure
     * is wrapped.
     */
    public static boolean solid(Object world, int x, int y, int z, Object direction, boolean fallback) {
        Binding binding = binding(world);
        try {
            return (Boolean) binding.loader.loadClass("net.minecraft.block.Block")
                    .getMethod("isSideSolid", binding.loader.loadClass("net.minecraft.world.IBlockAccess"),
                            int.class, int.class, int.class,
                            binding.loader.loadClass("net.minecraftforge.common.util.ForgeDirection"))
                    .invoke(block(world, x, y, z), world, x, y, z, direction);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Rejects blocks whose class does not come from this binding's loader and blocks the registry
     * has no key for; otherwise the host receives the key with the given metadata and flags.
     */
    public static boolean setBlock(Object world, int x, int y, int z, Object oldBlock,
                                   int metadata, int flags) {
        Binding binding = binding(world);
        try {
            Class<?> type = binding.loader.loadClass("net.minecraft.block.Block");
            if (!type.isInstance(oldBlock)) throw new IllegalArgumentException("Block belongs to another runtime");
            Object registry = type.getField("field_149771_c").get(null);
            String key = (String) registry.getClass().getMethod("func_148750_c", Object.class)
                    .invoke(registry, oldBlock);
            if (key == null) throw new UnsupportedOperationException("Unregistered legacy block");
            return binding.host.setBlock(x, y, z, new HostWorldAccess.Block(key, metadata), flags);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unsafe.allocateInstance creates the facade without running any constructor of it or its
     * superclasses, which is why bind assigns the needed fields itself.
     */
    private Object allocate(Class<?> type) throws Exception {
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        java.lang.reflect.Field field = unsafe.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return unsafe.getMethod("allocateInstance", Class.class).invoke(field.get(null), type);
    }

    /**
     * Delegates the write to ModernEnumSupport loaded through the legacy loader. getDeclaredField
     * means owner must be the class that declares the field, not a subclass.
     */
    private void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        loader.loadClass("github.com.gengyoubo.mfcl.legacy1710.ModernEnumSupport")
                .getMethod("setFailsafeFieldValue", java.lang.reflect.Field.class,
                        Object.class, Object.class)
                .invoke(null, owner.getDeclaredField(name), target, value);
    }

    /**
     * Generates a final class extending WorldClient or WorldServer in the legacy package. Each
     * listed method is overridden with a stub that calls a static method of this class or of
     * LegacyPackets, or returns a constant.
     */
    private Class<?> defineFacade(boolean client) throws Exception {
        String name = "github/com/gengyoubo/mfcl/legacy1710/"
                + (client ? "HostWorldFacade" : "HostServerWorldFacade");
        String bridge = Type.getInternalName(LegacyWorlds.class);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, name, null,
                client ? "net/minecraft/client/multiplayer/WorldClient" : "net/minecraft/world/WorldServer", null);
        // Both time overrides push this and a boolean constant and call time(Object, boolean): 1
        // for func_82737_E, 0 for func_72820_D.
        for (String method : List.of("func_82737_E", "func_72820_D")) {
            MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method, "()J", null, null);
            mv.visitCode();
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitInsn(method.equals("func_82737_E") ? Opcodes.ICONST_1 : Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, bridge, "time", "(Ljava/lang/Object;Z)J", false);
            mv.visitInsn(Opcodes.LRETURN); mv.visitMaxs(2, 1); mv.visitEnd();
        }
        forward(writer, bridge, "func_72877_b", "(J)V", "setTime", "(Ljava/lang/Object;J)V", null);
        forward(writer, bridge, "func_147439_a", "(III)Lnet/minecraft/block/Block;", "block", "(Ljava/lang/Object;III)Ljava/lang/Object;", "net/minecraft/block/Block");
        forward(writer, bridge, "func_72805_g", "(III)I", "metadata", "(Ljava/lang/Object;III)I", null);
        forward(writer, bridge, "func_147465_d", "(IIILnet/minecraft/block/Block;II)Z", "setBlock", "(Ljava/lang/Object;IIILjava/lang/Object;II)Z", null);
        forward(writer, bridge, "func_72921_c", "(IIIII)Z", "metadata", "(Ljava/lang/Object;IIIII)Z", null);
        forward(writer, bridge, "func_147438_o", "(III)Lnet/minecraft/tileentity/TileEntity;", "tile", "(Ljava/lang/Object;III)Ljava/lang/Object;", "net/minecraft/tileentity/TileEntity");
        // These two lookups are handled by LegacyPackets rather than this class.
        forward(writer, Type.getInternalName(LegacyPackets.class), "func_73045_a", "(I)Lnet/minecraft/entity/Entity;", "serverEntity", "(Ljava/lang/Object;I)Ljava/lang/Object;", "net/minecraft/entity/Entity");
        forward(writer, Type.getInternalName(LegacyPackets.class), "func_72924_a", "(Ljava/lang/String;)Lnet/minecraft/entity/player/EntityPlayer;", "serverPlayer", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", "net/minecraft/entity/player/EntityPlayer");
        forward(writer, bridge, "func_147455_a", "(IIILnet/minecraft/tileentity/TileEntity;)V", "tile", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        forward(writer, bridge, "func_147475_p", "(III)V", "removeTile", "(Ljava/lang/Object;III)V", null);
        forward(writer, bridge, "func_147476_b", "(IIILnet/minecraft/tileentity/TileEntity;)V", "dirty", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        // Both names route to the same updated callback.
        for (String method : List.of("func_147471_g", "func_147479_m"))
            forward(writer, bridge, method, "(III)V", "updated", "(Ljava/lang/Object;III)V", null);
        forward(writer, bridge, "func_147437_c", "(III)Z", "air", "(Ljava/lang/Object;III)Z", null);
        forward(writer, bridge, "func_147468_f", "(III)Z", "removeBlock", "(Ljava/lang/Object;III)Z", null);
        forward(writer, bridge, "func_147472_a", "(Lnet/minecraft/block/Block;IIIZILnet/minecraft/entity/Entity;Lnet/minecraft/item/ItemStack;)Z", "canPlace", "(Ljava/lang/Object;Ljava/lang/Object;IIIZILjava/lang/Object;Ljava/lang/Object;)Z", null);
        forward(writer, bridge, "func_147447_a", "(Lnet/minecraft/util/Vec3;Lnet/minecraft/util/Vec3;ZZZ)Lnet/minecraft/util/MovingObjectPosition;", "rayTrace", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;ZZZ)Ljava/lang/Object;", "net/minecraft/util/MovingObjectPosition");
        // mfcl$originalRayTrace uses INVOKESPECIAL on the superclass, so it reaches the superclass
        // func_147447_a even though the facade overrides that method. Slots 0 to 2 hold this and
        // the two vectors and slots 3 to 5 the three booleans.
        String rayDescriptor = "(Lnet/minecraft/util/Vec3;Lnet/minecraft/util/Vec3;ZZZ)Lnet/minecraft/util/MovingObjectPosition;";
        MethodVisitor ray = writer.visitMethod(Opcodes.ACC_PUBLIC, "mfcl$originalRayTrace",
                rayDescriptor, null, null);
        ray.visitCode();
        for (int slot = 0; slot < 3; slot++) ray.visitVarInsn(Opcodes.ALOAD, slot);
        for (int slot = 3; slot < 6; slot++) ray.visitVarInsn(Opcodes.ILOAD, slot);
        ray.visitMethodInsn(Opcodes.INVOKESPECIAL,
                client ? "net/minecraft/client/multiplayer/WorldClient"
                        : "net/minecraft/world/WorldServer",
                "func_147447_a", rayDescriptor, false);
        ray.visitInsn(Opcodes.ARETURN); ray.visitMaxs(6, 6); ray.visitEnd();
        forward(writer, bridge, "isSideSolid", "(IIILnet/minecraftforge/common/util/ForgeDirection;Z)Z", "solid", "(Ljava/lang/Object;IIILjava/lang/Object;Z)Z", null);
        forward(writer, bridge, "func_72807_a", "(II)Lnet/minecraft/world/biome/BiomeGenBase;", "biome", "(Ljava/lang/Object;II)Ljava/lang/Object;", "net/minecraft/world/biome/BiomeGenBase");
        // Constant overrides return fixed values from the generated method itself without any host
        // call; boolean methods receive 0 or 1.
        constant(writer, "func_72802_i", "(IIII)I", 0xF000F0);
        constant(writer, "func_72800_K", "()I", 256);
        constant(writer, "func_72806_N", "()Z", 0);
        forward(writer, bridge, "func_72879_k", "(IIII)I", "power", "(Ljava/lang/Object;IIII)I", null);
        constant(writer, "func_72849_a", "(IIIZ)I", 15);
        forward(writer, bridge, "func_72864_z", "(III)Z", "powered", "(Ljava/lang/Object;III)Z", null);
        forward(writer, bridge, "func_72899_e", "(III)Z", "loaded", "(Ljava/lang/Object;III)Z", null);
        forward(writer, bridge, "func_147452_c", "(IIILnet/minecraft/block/Block;II)V", "blockEvent", "(Ljava/lang/Object;IIILjava/lang/Object;II)V", null);
        forward(writer, bridge, "func_147464_a", "(IIILnet/minecraft/block/Block;I)V", "schedule", "(Ljava/lang/Object;IIILjava/lang/Object;I)V", null);
        forward(writer, bridge, "func_147453_f", "(IIILnet/minecraft/block/Block;)V", "comparators", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        constant(writer, "func_72904_c", "(IIIIII)Z", 1);
        forward(writer, bridge, "func_72908_a", "(DDDLjava/lang/String;FF)V", "sound", "(Ljava/lang/Object;DDDLjava/lang/String;FF)V", null);
        forward(writer, bridge, "func_72980_b", "(DDDLjava/lang/String;FFZ)V", "localSound", "(Ljava/lang/Object;DDDLjava/lang/String;FFZ)V", null);
        // Both entity sound overrides share one callback; func_85173_a passes exclude true and
        // func_72956_a false.
        for (String method : List.of("func_72956_a", "func_85173_a")) {
            MethodVisitor sound = writer.visitMethod(Opcodes.ACC_PUBLIC, method,
                    "(" + (method.equals("func_72956_a") ? "Lnet/minecraft/entity/Entity;"
                            : "Lnet/minecraft/entity/player/EntityPlayer;")
                            + "Ljava/lang/String;FF)V", null, null);
            sound.visitCode(); sound.visitVarInsn(Opcodes.ALOAD, 0);
            sound.visitVarInsn(Opcodes.ALOAD, 1); sound.visitVarInsn(Opcodes.ALOAD, 2);
            sound.visitVarInsn(Opcodes.FLOAD, 3); sound.visitVarInsn(Opcodes.FLOAD, 4);
            sound.visitInsn(method.equals("func_85173_a") ? Opcodes.ICONST_1 : Opcodes.ICONST_0);
            sound.visitMethodInsn(Opcodes.INVOKESTATIC, bridge, "entitySound",
                    "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;FFZ)V", false);
            sound.visitInsn(Opcodes.RETURN); sound.visitMaxs(6, 5); sound.visitEnd();
        }
        forward(writer, bridge, "func_72872_a", "(Ljava/lang/Class;Lnet/minecraft/util/AxisAlignedBB;)Ljava/util/List;", "entities", "(Ljava/lang/Object;Ljava/lang/Class;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, bridge, "func_82733_a", "(Ljava/lang/Class;Lnet/minecraft/util/AxisAlignedBB;Lnet/minecraft/command/IEntitySelector;)Ljava/util/List;", "selectedEntities", "(Ljava/lang/Object;Ljava/lang/Class;Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, bridge, "func_72839_b", "(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/AxisAlignedBB;)Ljava/util/List;", "excludingEntity", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/List;", null);
        forward(writer, bridge, "func_72957_l", "(III)I", "light", "(Ljava/lang/Object;III)I", null);
        forward(writer, bridge, "func_72976_f", "(II)I", "height", "(Ljava/lang/Object;II)I", null);
        forward(writer, bridge, "func_72937_j", "(III)Z", "canSeeSky", "(Ljava/lang/Object;III)Z", null);
        forward(writer, bridge, "func_72977_a", "(DDDD)Lnet/minecraft/entity/player/EntityPlayer;", "closestPlayer", "(Ljava/lang/Object;DDDD)Ljava/lang/Object;", "net/minecraft/entity/player/EntityPlayer");
        forward(writer, bridge, "func_72890_a", "(Lnet/minecraft/entity/Entity;D)Lnet/minecraft/entity/player/EntityPlayer;", "closestPlayerTo", "(Ljava/lang/Object;Ljava/lang/Object;D)Ljava/lang/Object;", "net/minecraft/entity/player/EntityPlayer");
        // Both names route to the neighbors callback.
        for (String method : List.of("func_147459_d", "func_147444_c"))
            forward(writer, bridge, method, "(IIILnet/minecraft/block/Block;)V", "neighbors", "(Ljava/lang/Object;IIILjava/lang/Object;)V", null);
        constant(writer, "func_147463_c", "(Lnet/minecraft/world/EnumSkyBlock;III)Z", 1);
        forward(writer, bridge, "func_72885_a", "(Lnet/minecraft/entity/Entity;DDDFZZ)Lnet/minecraft/world/Explosion;", "explode", "(Ljava/lang/Object;Ljava/lang/Object;DDDFZZ)Ljava/lang/Object;", "net/minecraft/world/Explosion");
        forward(writer, bridge, "func_72960_a", "(Lnet/minecraft/entity/Entity;B)V", "entityState", "(Ljava/lang/Object;Ljava/lang/Object;B)V", null);
        forward(writer, bridge, "func_72838_d", "(Lnet/minecraft/entity/Entity;)Z", "spawn", "(Ljava/lang/Object;Ljava/lang/Object;)Z", null);
        forward(writer, bridge, "func_72964_e", "(II)Lnet/minecraft/world/chunk/Chunk;", "chunk", "(Ljava/lang/Object;II)Ljava/lang/Object;", "net/minecraft/world/chunk/Chunk");
        // The class is defined through the loader's defineLegacyClass, so its superclass and
        // legacy type references resolve inside the legacy loader.
        writer.visitEnd(); byte[] bytes = writer.toByteArray();
        return (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class,
                byte[].class, int.class, int.class).invoke(loader, name.replace('/', '.'),
                bytes, 0, bytes.length);
    }

    /**
     * LDC plus IRETURN suits both int and boolean descriptors. With COMPUTE_MAXS the values passed
     * to visitMaxs are ignored and ASM computes the real stack and local sizes.
     */
    private static void constant(ClassWriter writer, String name, String descriptor, int value) {
        MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, name, descriptor, null, null);
        mv.visitCode(); mv.visitLdcInsn(value); mv.visitInsn(Opcodes.IRETURN);
        mv.visitMaxs(1, 6); mv.visitEnd();
    }

    /**
     * Loads this and then each argument with its type's load opcode. Each argument moves the slot
     * by its size, so long and double take two. After the static call, an optional CHECKCAST
     * narrows the Object result to the legacy type, and the return opcode follows the descriptor's
     * return type. For (DDDLjava/lang/String;FF)V the doubles sit at 1, 3 and 5, the String at 7
     * and the floats at 8 and 9.
     */
    private static void forward(ClassWriter writer, String bridge, String method,
                                String descriptor, String callback, String targetDescriptor, String cast) {
        MethodVisitor mv = writer.visitMethod(Opcodes.ACC_PUBLIC, method, descriptor, null, null);
        mv.visitCode(); mv.visitVarInsn(Opcodes.ALOAD, 0); int slot = 1;
        for (Type type : Type.getArgumentTypes(descriptor)) {
            // getOpcode maps ILOAD to the matching load for the type, such as DLOAD for double or
            // ALOAD for references.
            mv.visitVarInsn(type.getOpcode(Opcodes.ILOAD), slot);
            slot += type.getSize();
        }
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, bridge, callback, targetDescriptor, false);
        if (cast != null) mv.visitTypeInsn(Opcodes.CHECKCAST, cast);
        mv.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN));
        mv.visitMaxs(8, slot); mv.visitEnd();
    }
}
