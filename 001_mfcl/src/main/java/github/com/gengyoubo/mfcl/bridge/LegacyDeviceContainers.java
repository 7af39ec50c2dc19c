package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Catches the containers legacy code opens for server players and the item entities it drops, and
 * prepares the legacy client player that client-side legacy code reads.
 */
public final class LegacyDeviceContainers {
    /** Which device a menu shows: mod id and GUI id at a position; inventory marks a plain chest view. */
    public record Descriptor(String mod, int id, int x, int y, int z, boolean inventory) {}

    /** A container opened for a legacy player. */
    public record Open(Object player, Object container, Descriptor descriptor) {}

    private static final ThreadLocal<Capture> CAPTURE = new ThreadLocal<>();
    private static final ThreadLocal<Drops> DROPS = new ThreadLocal<>();
    /** The services of each legacy runtime by its loader, which defines its entities too. */
    private static final Map<ClassLoader, LegacyServices> RUNTIMES = new ConcurrentHashMap<>();

    /** Holds the last container opened on this thread while open; captures nest. */
    public static final class Capture implements AutoCloseable {
        private final Capture outer = CAPTURE.get();
        private final LegacyServices services;
        private Open opened;

        private Capture(LegacyServices services) {
            this.services = services;
            CAPTURE.set(this);
        }

        public Open opened() { return opened; }

        @Override
        public void close() {
            if (outer == null) CAPTURE.remove();
            else CAPTURE.set(outer);
        }
    }

    /** Collects the stacks of item entities legacy code spawns on this thread while open. */
    public static final class Drops implements AutoCloseable {
        private final Drops outer = DROPS.get();
        private final List<LegacyClientData.Stack> stacks = new ArrayList<>();

        private Drops() { DROPS.set(this); }

        public List<LegacyClientData.Stack> stacks() { return List.copyOf(stacks); }

        @Override
        public void close() {
            if (outer == null) DROPS.remove();
            else DROPS.set(outer);
        }
    }

    private final LegacyServices services;

    public LegacyDeviceContainers(LegacyServices services) {
        this.services = services;
        RUNTIMES.put(services.loader(), services);
    }

    public static Capture capture(LegacyServices services) { return new Capture(services); }

    public static Drops drops() { return new Drops(); }

    /** The container's slots in order. */
    public static List<?> slots(Object legacyContainer) throws Exception {
        return List.copyOf((List<?>) legacyContainer.getClass().getField("field_75151_b").get(legacyContainer));
    }

    /**
     * Takes a spawned EntityItem into the innermost open drop scope; false when none is open, so
     * LegacyWorlds.spawn spawns it as a host item entity.
     */
    public static boolean drop(Object legacyEntityItem) throws Exception {
        Drops drops = DROPS.get();
        if (drops == null) return false;
        Object stack = legacyEntityItem.getClass().getMethod("func_92059_d").invoke(legacyEntityItem);
        LegacyServices services = RUNTIMES.get(legacyEntityItem.getClass().getClassLoader());
        if (services == null) throw new IllegalStateException("No legacy runtime for " + legacyEntityItem);
        if (stack != null) drops.stacks.add(services.items().snapshot(stack));
        return true;
    }

    /**
     * Adapter hook for FMLNetworkHandler.openGui. For a server player it records the mod's server
     * container under the open capture and reports true, since there is no connection to open it
     * over; client players take the original path.
     */
    public static boolean open(Object player, Object mod, int id, Object world, int x, int y, int z) {
        try {
            Class<?> serverPlayerType = Class.forName("net.minecraft.entity.player.EntityPlayerMP", false,
                    player.getClass().getClassLoader());
            if (!serverPlayerType.isInstance(player)) return false;
            Capture capture = CAPTURE.get();
            if (capture == null) return true;
            ClassLoader loader = capture.services.loader();
            Object handler = loader.loadClass("cpw.mods.fml.common.FMLCommonHandler").getMethod("instance").invoke(null);
            Object container = handler.getClass().getMethod("findContainerFor", Object.class).invoke(handler, mod);
            if (container == null) return true;
            Class<?> modContainer = loader.loadClass("cpw.mods.fml.common.ModContainer");
            Class<?> registry = loader.loadClass("cpw.mods.fml.common.network.NetworkRegistry");
            Object gui = registry.getMethod("getRemoteGuiContainer", modContainer, serverPlayerType, int.class,
                    loader.loadClass("net.minecraft.world.World"), int.class, int.class, int.class)
                    .invoke(registry.getField("INSTANCE").get(null), container, player, id, world, x, y, z);
            if (gui != null) capture.opened = new Open(player, gui, new Descriptor(
                    (String) modContainer.getMethod("getModId").invoke(container), id, x, y, z, false));
            return true;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot open legacy container " + id, failure);
        }
    }

    /**
     * Adapter hook for EntityPlayerMP.displayGUIChest: records a chest view of the inventory at the
     * tile's position (the player's block position for other inventories).
     */
    public static boolean chest(Object player, Object inventory) {
        try {
            Capture capture = CAPTURE.get();
            if (capture == null) return true;
            ClassLoader loader = capture.services.loader();
            Class<?> inventoryType = loader.loadClass("net.minecraft.inventory.IInventory");
            Class<?> playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            Object own = playerType.getField("field_71071_by").get(player);
            Object container = loader.loadClass("net.minecraft.inventory.ContainerChest")
                    .getConstructor(inventoryType, inventoryType, playerType).newInstance(own, inventory, player);
            Class<?> tile = loader.loadClass("net.minecraft.tileentity.TileEntity");
            Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
            int[] at = tile.isInstance(inventory)
                    ? new int[] { tile.getField("field_145851_c").getInt(inventory),
                            tile.getField("field_145848_d").getInt(inventory), tile.getField("field_145849_e").getInt(inventory) }
                    : new int[] { (int) Math.floor(entity.getField("field_70165_t").getDouble(player)),
                            (int) Math.floor(entity.getField("field_70163_u").getDouble(player)),
                            (int) Math.floor(entity.getField("field_70161_v").getDouble(player)) };
            capture.opened = new Open(player, container, new Descriptor("minecraft", 0, at[0], at[1], at[2], true));
            return true;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot open legacy chest view", failure);
        }
    }

    /**
     * Gives the legacy client a player once it has a world and none yet, so client-side legacy code
     * that reads Minecraft.thePlayer finds one. No-op on a server or before a world is loaded.
     */
    public void preparePlayer() throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            Object instance = mc.getMethod("func_71410_x").invoke(null);
            if (instance == null) return null;
            Object existing = mc.getField("field_71439_g").get(instance);
            // An existing player keeps up with what the host player wears now (goggles put on later).
            if (existing != null) {
                LegacyPlayerArmor.apply(services, existing, null, true);
                return null;
            }
            Object world = mc.getField("field_71441_e").get(instance);
            if (world == null) return null;
            Object session = mc.getField("field_71449_j").get(instance);
            // The legacy client plays as the host's local player, so both sides file knowledge under one name.
            var host = net.minecraft.client.Minecraft.m_91087_();
            String name = host != null && host.f_91074_ != null ? host.f_91074_.m_7755_().getString()
                    : (String) session.getClass().getMethod("func_111285_a").invoke(session);
            // Offline-mode id, as the legacy client derives it for a session without a profile.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            Object player = services.tiles().actor(world, new LegacyTiles.Placer(id, name, 0, 0, 0, 0, 0), null);
            services.playerState().initialize(player);
            mc.getField("field_71439_g").set(instance, player);
            return null;
        });
    }
}
