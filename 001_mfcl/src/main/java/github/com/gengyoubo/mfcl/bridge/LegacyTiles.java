/*
 * Drives legacy tile entities from outside their class loader. It resolves blocks by registry key,
 * creates and positions tiles, turns them into compressed NBT bytes and back, and builds a player
 * object for block-placement callbacks. Most public calls wrap their work in
 * services.items().inLegacy. attach, metadata and actor do not enter it themselves, but create and
 * placed call attach and actor from inside it. Block lookups all go through the registry read once
 * in the constructor.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Creates, saves and loads legacy tile entities through reflection on the legacy runtime. */
public final class LegacyTiles {
    private final LegacyServices services;
    private final ClassLoader loader;
    /**
     * Loaded once from the legacy loader. The isInstance checks in attach compare against these,
     * so objects from a different loader are rejected.
     */
    private final Class<?> blockType, tileType, worldType, nbtType;
    /**
     * Static block registry taken from Block. block() queries it by key and then by value.
     */
    private final Object registry;

    /**
     * Carries the placing player's identity, position and look angles plus creative and sneaking
     * flags. actor copies these into the player it builds.
     */
    public record Placer(UUID id, String name, double x, double y, double z, float yaw, float pitch, boolean creative, boolean sneaking) {
        /**
         * For callers without mode flags: creative and sneaking both default to false.
         */
        public Placer(UUID id, String name, double x, double y, double z, float yaw, float pitch) {
            this(id, name, x, y, z, yaw, pitch, false, false);
        }
    }

    /**
     * Throws if any legacy class or the registry field is missing, so an instance only exists once
     * services.loader() can see the legacy runtime.
     */
    public LegacyTiles(LegacyServices services) throws Exception {
        this.services = services;
        loader = services.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        tileType = loader.loadClass("net.minecraft.tileentity.TileEntity");
        worldType = loader.loadClass("net.minecraft.world.World");
        nbtType = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
        registry = blockType.getField("field_149771_c").get(null);
    }

    /**
     * Looks up the value for key, then asks the registry for that value's key. Anything but an
     * exact round trip throws, so an unregistered key fails here instead of yielding some other
     * block.
     */
    private Object block(String key) throws Exception {
        Object value = registry.getClass().getMethod("func_82594_a", String.class).invoke(registry, key);
        Object rediscovered = registry.getClass().getMethod("func_148750_c", Object.class).invoke(registry, value);
        if (!key.equals(rediscovered)) throw new IllegalArgumentException("Unknown old block " + key);
        return value;
    }

    /**
     * The block makes its tile for the given metadata inside the legacy context. When the block
     * yields no tile, null is returned and attach is skipped.
     */
    public Object create(String key, int meta, Object world, int x, int y, int z) throws Exception {
        return services.items().inLegacy(() -> {
            Object tile = blockType.getMethod("createTileEntity", worldType, int.class)
                    .invoke(block(key), world, meta);
            if (tile == null) return null;
            attach(tile, key, meta, world, x, y, z);
            return tile;
        });
    }

    /**
     * Binds the tile to world and writes position, metadata and block into its fields.
     * func_145829_t is called only after every field is set.
     */
    public void attach(Object tile, String key, int meta, Object world, int x, int y, int z) throws Exception {
        // Refuses tiles or worlds from another loader before any field is written.
        if (!tileType.isInstance(tile) || !worldType.isInstance(world))
            throw new IllegalArgumentException("Tile/world belongs to another runtime");
        tileType.getMethod("func_145834_a", worldType).invoke(tile, world);
        tileType.getField("field_145851_c").setInt(tile, x);
        tileType.getField("field_145848_d").setInt(tile, y);
        tileType.getField("field_145849_e").setInt(tile, z);
        tileType.getField("field_145847_g").setInt(tile, meta);
        tileType.getField("field_145854_h").set(tile, block(key));
        tileType.getMethod("func_145829_t").invoke(tile);
    }

    /**
     * Writes the tile into a fresh compound and compresses it to bytes. load and snapshotInstance
     * read this same format back.
     */
    public byte[] save(Object tile) throws Exception {
        return services.items().inLegacy(() -> {
            Object nbt = nbtType.getConstructor().newInstance();
            tileType.getMethod("func_145841_b", nbtType).invoke(tile, nbt);
            return (byte[]) loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_74798_a", nbtType).invoke(null, nbt);
        });
    }

    /**
     * Decompresses bytes in the save format through a size tracker and reads them into the
     * existing tile in place.
     */
    public void load(Object tile, byte[] data) throws Exception {
        services.items().inLegacy(() -> {
            Class<?> sizeType = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            Object nbt = loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_152457_a", byte[].class, sizeType).invoke(null, data,
                            sizeType.getConstructor(long.class).newInstance(8_388_608L));
            tileType.getMethod("func_145839_a", nbtType).invoke(tile, nbt);
            return null;
        });
    }

    /**
     * Chooses which object should receive saved data. The "id" string is looked up in TileEntity's
     * static id-to-class map, and current is reused only when its class equals the mapped type
     * exactly. Otherwise a new instance comes from the no-arg constructor. For example, a current
     * tile whose class subclasses the mapped type is still replaced. The data is only inspected;
     * nothing is read into the returned object.
     */
    public Object snapshotInstance(Object current, byte[] data) throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> sizeType = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            Object nbt = loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_152457_a", byte[].class, sizeType).invoke(null, data,
                            sizeType.getConstructor(long.class).newInstance(8_388_608L));
            String id = (String) nbtType.getMethod("func_74779_i", String.class).invoke(nbt, "id");
            var field = tileType.getDeclaredField("field_145855_i");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            var classes = (Map<String, Class<?>>) field.get(null);
            Class<?> type = classes.get(id);
            // An id missing from the map throws rather than falling back to current.
            if (type == null) throw new IllegalArgumentException("Unknown saved legacy tile " + id);
            return current != null && current.getClass() == type ? current : type.getConstructor().newInstance();
        });
    }

    public void invalidate(Object tile) throws Exception {
        services.items().inLegacy(() -> {
            tileType.getMethod("func_145843_s").invoke(tile);
            return null;
        });
    }

    /**
     * Changes only the stored metadata field, outside inLegacy, with no call into the tile or
     * world.
     */
    public void metadata(Object tile, int meta) throws Exception {
        tileType.getField("field_145847_g").setInt(tile, meta);
    }

    /**
     * Replays the block's placed-by callback. The player comes from actor (null when placer is
     * null) and is passed with the materialized stack for x, y, z.
     */
    public void placed(String key, Object world, int x, int y, int z,
                       Placer placer, LegacyClientData.Stack stack) throws Exception {
        services.items().inLegacy(() -> {
            Object player = actor(world, placer, stack);
            blockType.getMethod("func_149689_a", worldType, int.class, int.class, int.class,
                            loader.loadClass("net.minecraft.entity.EntityLivingBase"), loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(block(key), world, x, y, z, player, services.items().materialize(stack));
            return null;
        });
    }

    /**
     * Builds a legacy player without running any constructor, then fills each field it sets by
     * hand. Returns null when placer is null. The world's client flag picks the client or server
     * player class and the height values used below.
     */
    public Object actor(Object world, Placer placer, LegacyClientData.Stack stack) throws Exception {
        if (placer == null) return null;
        boolean client = worldType.getField("field_72995_K").getBoolean(world);
        Class<?> playerType = loader.loadClass(client
                ? "net.minecraft.client.entity.EntityClientPlayerMP"
                : "net.minecraft.entity.player.EntityPlayerMP");
        // allocateInstance skips constructors and field initializers, so every reference field
        // stays null until set below.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        // Allocated without running a constructor; the needed fields are filled in below.
        Object player = unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, playerType);
        if (client) {
            Object input = loader.loadClass("net.minecraft.util.MovementInput").getConstructor().newInstance();
            input.getClass().getField("field_78899_d").setBoolean(input, placer.sneaking());
            // Client branch: only a movement input carrying the sneak flag is attached.
            playerType.getField("field_71158_b").set(player, input);
        } else {
            Class<?> managerType = loader.loadClass("net.minecraft.server.management.ItemInWorldManager");
            Object manager = managerType.getConstructor(worldType).newInstance(world);
            // The manager and player reference each other, so the manager is built first and then
            // pointed at the player.
            managerType.getField("field_73090_b").set(manager, player);
            Field field = playerType.getField("field_71134_c");
            field.setAccessible(true);
            field.set(player, manager);
            Field statsField = playerType.getDeclaredField("field_147103_bO");
            statsField.setAccessible(true);
            // Statistics are backed by mfcl/player-stats/<id>.json under the game directory, so
            // each placer id has its own file.
            statsField.set(player, LegacyPlayerStatistics.create(loader,
                    services.gameDirectory().resolve("mfcl/player-stats/" + placer.id() + ".json").toFile()));
            Class<?> netType = loader.loadClass("net.minecraft.network.NetHandlerPlayServer");
            // The handler is also allocated without a constructor; only its player reference is
            // set before it is attached.
            Object net = unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, netType);
            netType.getField("field_147369_b").set(net, player);
            playerType.getField("field_71135_a").set(player, net);
        }
        Class<?> base = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
        Field field = entity.getDeclaredField("field_96093_i");
        field.setAccessible(true);
        field.set(player, placer.id());
        field = entity.getDeclaredField("field_70146_Z");
        field.setAccessible(true);
        // A fresh Random, since allocation left this field null.
        field.set(player, new Random());
        // Initializers never ran, so the captured-drops list must be created here.
        entity.getField("capturedDrops").set(player, new ArrayList<>());
        // Client players get eye height 0.12, 1.62 in field_70129_M and y raised by 1.62. Server
        // players get eye height 1.62 and 0 there. For example, a client placer at y 64 is stored
        // at 65.62.
        base.getField("eyeHeight").setFloat(player, client ? 0.12F : 1.62F);
        entity.getField("field_70129_M").setFloat(player, client ? 1.62F : 0F);
        field = base.getDeclaredField("field_146106_i");
        field.setAccessible(true);
        Object profile = loader.loadClass("com.mojang.authlib.GameProfile").getConstructor(UUID.class, String.class)
                .newInstance(placer.id(), placer.name());
        field.set(player, profile);
        // The inventory is constructed with this player as its owner.
        Object inventory = loader.loadClass("net.minecraft.entity.player.InventoryPlayer").getConstructor(base)
                .newInstance(player);
        base.getField("field_71071_by").set(player, inventory);
        // Armor is applied before the held stack goes into slot 0. A null stack leaves slot 0
        // unset.
        LegacyPlayerArmor.apply(services, player, placer.id(), client);
        if (stack != null) inventory.getClass().getMethod("func_70299_a", int.class, loader.loadClass("net.minecraft.item.ItemStack"))
                .invoke(inventory, 0, services.items().materialize(stack));
        Object capabilities = loader.loadClass("net.minecraft.entity.player.PlayerCapabilities").getConstructor().newInstance();
        capabilities.getClass().getField("field_75098_d").setBoolean(capabilities, placer.creative());
        base.getField("field_71075_bZ").set(player, capabilities);
        Object watcher = loader.loadClass("net.minecraft.entity.DataWatcher").getConstructor(entity).newInstance(player);
        field = entity.getDeclaredField("field_70180_af");
        field.setAccessible(true);
        field.set(player, watcher);
        // Watcher entry 0 holds 2 when sneaking and 0 otherwise; entry 6 holds 20F.
        watcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(watcher, 0, (byte) (placer.sneaking() ? 2 : 0));
        watcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(watcher, 6, 20F);
        entity.getField("field_70170_p").set(player, world);
        Object provider = worldType.getField("field_73011_w").get(world);
        // Copies the dimension id from the world's provider, so the player matches world.
        entity.getField("field_71093_bK").setInt(player, loader.loadClass("net.minecraft.world.WorldProvider").getField("field_76574_g").getInt(provider));
        entity.getField("field_70165_t").setDouble(player, placer.x());
        entity.getField("field_70163_u").setDouble(player, placer.y() + (client ? 1.62 : 0D));
        entity.getField("field_70161_v").setDouble(player, placer.z());
        entity.getField("field_70177_z").setFloat(player, placer.yaw());
        entity.getField("field_70125_A").setFloat(player, placer.pitch());
        // The box spans 0.6 wide and 1.8 tall from placer.y(), without the client 1.62 offset,
        // matching the sizes written below. A placer at x 10 gives x bounds 9.7 to 10.3.
        Object box = loader.loadClass("net.minecraft.util.AxisAlignedBB")
                .getMethod("func_72330_a", double.class, double.class, double.class, double.class, double.class, double.class)
                .invoke(null, placer.x() - 0.3, placer.y(), placer.z() - 0.3,
                        placer.x() + .3, placer.y() + 1.8, placer.z() + 0.3);
        field = entity.getDeclaredField("field_70121_D");
        field.setAccessible(true);
        field.set(player, box);
        entity.getField("field_70130_N").setFloat(player, 0.6F);
        entity.getField("field_70131_O").setFloat(player, 1.8F);
        field = loader.loadClass("net.minecraft.entity.EntityLivingBase").getDeclaredField("field_70713_bf");
        field.setAccessible(true);
        // A new map for the EntityLivingBase field that allocation left null.
        field.set(player, new HashMap<>());
        return player;
    }

    /**
     * Returns an empty list for tiles that are not IInventory. Otherwise it snapshots each
     * non-null slot in index order and returns an unmodifiable copy. Empty slots are dropped, so
     * list positions need not match slot numbers: slots [a, null, b] give [a, b].
     */
    public List<LegacyClientData.Stack> inventory(Object tile) throws Exception {
        return services.items().inLegacy(() -> {
            Class<?> inventory = loader.loadClass("net.minecraft.inventory.IInventory");
            if (!inventory.isInstance(tile)) return List.of();
            var result = new ArrayList<LegacyClientData.Stack>();
            int size = (Integer) inventory.getMethod("func_70302_i_").invoke(tile);
            for (int index = 0; index < size; index++) {
                Object stack = inventory.getMethod("func_70301_a", int.class).invoke(tile, index);
                if (stack != null) result.add(services.items().snapshot(stack));
            }
            return List.copyOf(result);
        });
    }
}
