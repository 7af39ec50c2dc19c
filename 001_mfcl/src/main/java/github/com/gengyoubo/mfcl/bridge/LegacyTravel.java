/*
 * Static entry points for legacy teleport logic that forward to the host through LegacyWorlds and
 * HostWorldAccess. Placement hooks are registered per teleporter class name in a concurrent map;
 * place consults them and falls back to the requested coordinates. transferPlayer and
 * portalCooldown read the legacy entity's world and UUID reflectively through the entity's own
 * loader. They then hand them to the host access for that world.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Routes legacy teleporter placement and player dimension transfers to the host worlds. */
public final class LegacyTravel {
    private LegacyTravel() {
    }

    /**
     * Keyed by fully qualified class name. Registering the same name again replaces the earlier
     * hook.
     */
    private static final Map<String, Placement> PLACEMENTS = new ConcurrentHashMap<>();

    public interface Placement {
        double[] place(Object world, Object teleporter, double x, double y, double z, float yaw);
    }

    public static void placement(String teleporterClass, Placement placement) {
        PLACEMENTS.put(teleporterClass, placement);
    }

    /**
     * Uses the hook's result when one is registered for the teleporter's exact runtime class and
     * it returns non-null; otherwise it returns {x, y, z} unchanged. A subclass does not inherit
     * its parent's hook.
     */
    public static double[] place(Object world, Object teleporter, double x, double y, double z, float yaw) {
        Placement placement = teleporter == null ? null : PLACEMENTS.get(teleporter.getClass().getName());
        double[] exact = placement == null ? null : placement.place(world, teleporter, x, y, z, yaw);
        return exact != null ? exact : new double[]{x, y, z};
    }

    public static Object legacyServer(Object netHandler) {
        return null;
    }

    public static Object configurationManager(Object legacyServer) {
        return null;
    }

    /**
     * configuration is not used; the world is found by dimension id alone, and an unmirrored
     * dimension throws.
     */
    public static Object serverWorld(Object configuration, int dimension) {
        Object world = LegacyWorlds.serverWorld(dimension);
        if (world == null) throw new IllegalStateException("No host level mirrors legacy dimension " + dimension);
        return world;
    }

    /**
     * Hands the player's identity, target dimension, position and rotation to the host world,
     * then records the new dimension on the legacy player.
     */
    public static void transferPlayer(Object configuration, Object legacyEntity, int dimension, Object teleporter) {
        try {
            // Entity is resolved through the entity's own class loader, so its reflective fields
            // match the object passed in.
            ClassLoader loader = legacyEntity.getClass().getClassLoader();
            Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
            Object source = entityType.getField("field_70170_p").get(legacyEntity);
            UUID id = (UUID) entityType.getMethod("func_110124_au").invoke(legacyEntity);
            LegacyWorlds.access(source).transferPlayer(new HostWorldAccess.Transfer(id, dimension,
                    entityType.getField("field_70165_t").getDouble(legacyEntity),
                    entityType.getField("field_70163_u").getDouble(legacyEntity),
                    entityType.getField("field_70161_v").getDouble(legacyEntity),
                    entityType.getField("field_70177_z").getFloat(legacyEntity),
                    entityType.getField("field_70125_A").getFloat(legacyEntity),
                    teleporter));
            // The new dimension is recorded only after the host transfer returns. If the host
            // throws, the legacy entity keeps its old dimension.
            entityType.getField("field_71093_bK").setInt(legacyEntity, dimension);
        } catch (ReflectiveOperationException e) {
            // Only reflective failures are wrapped; runtime exceptions from the host propagate
            // unchanged.
            throw new IllegalStateException("Cannot transfer original player", e);
        }
    }

    /**
     * Writes ticks on the legacy player first, then mirrors the value to the host for the same
     * UUID. Because the field belongs to EntityPlayerMP, an entity of another type makes setInt
     * throw IllegalArgumentException before the host is told.
     */
    public static void portalCooldown(Object legacyEntity, int ticks) {
        try {
            ClassLoader loader = legacyEntity.getClass().getClassLoader();
            Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
            loader.loadClass("net.minecraft.entity.player.EntityPlayerMP")
                    .getField("field_71088_bW").setInt(legacyEntity, ticks);
            Object world = entityType.getField("field_70170_p").get(legacyEntity);
            UUID id = (UUID) entityType.getMethod("func_110124_au").invoke(legacyEntity);
            LegacyWorlds.access(world).portalCooldown(id, ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot store original portal cooldown", e);
        }
    }

    /**
     * Forwards the search unchanged to the host access for hostWorld.
     */
    public static int[] findBlock(Object hostWorld, String legacyKey, int x, int y, int z, int radius) {
        return LegacyWorlds.access(hostWorld).findBlock(legacyKey, x, y, z, radius);
    }
}
