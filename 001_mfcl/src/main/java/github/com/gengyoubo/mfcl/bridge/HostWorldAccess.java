package github.com.gengyoubo.mfcl.bridge;

import java.io.File;
import java.util.List;
import java.util.UUID;

/** The host side of one bound legacy world; the defaults are what a client-side world answers. */
public interface HostWorldAccess {
    /** A block as the legacy runtime names it: registry key and 4-bit metadata. */
    record Block(String legacyKey, int metadata) {}

    /** One host entity as the legacy world sees it; type is the legacy class name to mirror it with. */
    record Entity(UUID id, String type, String name, double x, double y, double z,
                  double motionX, double motionY, double motionZ, float fallDistance,
                  float width, float height, boolean sneaking, boolean pushable, int entityId,
                  LegacyClientData.Stack item, int age, int love) {}

    /** Motion state read back from a legacy mirror, pushed to the host entity with the same id. */
    record Motion(UUID id, double x, double y, double z, float fallDistance, int love) {}

    /** A block hit: position, legacy side index and the exact hit point. */
    record Hit(int x, int y, int z, int side, double hitX, double hitY, double hitZ) {}

    /** A sound in legacy id form; excludedPlayer, when set, does not hear it. */
    record Sound(double x, double y, double z, String id, float volume, float pitch,
                 boolean distanceDelay, UUID excludedPlayer) {}

    /** A legacy arrow to spawn as a host arrow; owner may be null. */
    record Projectile(double x, double y, double z, double motionX, double motionY, double motionZ,
                      double damage, boolean burning, UUID owner) {}

    /** A legacy dimension transfer of a player; teleporter is the legacy Teleporter or null. */
    record Transfer(UUID player, int legacyDimension, double x, double y, double z, float yaw,
                    float pitch, Object teleporter) {}

    String dimensionKey();
    int legacyDimensionId();
    boolean clientSide();
    /** Host biome key of the column. */
    String biome(int x, int z);
    void playSound(Sound sound);
    long gameTime();
    long dayTime();
    void setDayTime(long time);
    List<Entity> entities(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    List<Entity> players();
    boolean powered(int x, int y, int z);
    int power(int x, int y, int z, int side);
    boolean loaded(int x, int y, int z);
    Block block(int x, int y, int z);
    boolean setBlock(int x, int y, int z, Block block, int flags);
    int light(int x, int y, int z);
    int height(int x, int z);
    boolean canSeeSky(int x, int y, int z);
    /** Null on a miss. */
    Hit rayTrace(double sx, double sy, double sz, double ex, double ey, double ez);
    /** True when the legacy superclass should trace against the facade instead of the host. */
    boolean originalBlockRayTrace();
    /** The legacy TileEntity at the position, or null. */
    Object tileEntity(int x, int y, int z);
    void blockEvent(int x, int y, int z, String legacyKey, int event, int data);
    void markTileDirty(int x, int y, int z, Object legacyTile);
    void blockUpdated(int x, int y, int z);

    /** A client is never sent the world seed; legacy client worlds also carried 0. */
    default long seed() {
        return 0L;
    }

    /** Null: a client world keeps no legacy save data. */
    default File legacySaveDirectory() {
        return null;
    }

    default void setBiome(int x, int z, String key) {
        throw new UnsupportedOperationException("Client world cannot change authoritative biomes");
    }

    /**
     * Motion computed by client-side legacy logic is only a prediction; the server's entity update
     * replaces it, so the client does not push it to its host entities.
     */
    default void applyMotion(Motion motion) {
    }

    default void explode(double x, double y, double z, float power, boolean fire, boolean breakBlocks) {
        throw new UnsupportedOperationException("Client world cannot cause explosions");
    }

    /** Null: a client world holds no prepared legacy player actors, so callers build a mirror. */
    default Object existingEntity(UUID id) {
        return null;
    }

    default void spawnProjectile(Projectile projectile) {
        throw new UnsupportedOperationException("Client world cannot spawn entities");
    }

    /** A legacy dropped item, as its stack snapshot, to spawn as a host item entity. */
    default void spawnItem(double x, double y, double z, LegacyClientData.Stack stack) {
        throw new UnsupportedOperationException("Client world cannot spawn entities");
    }

    /**
     * Comparator outputs are the server's and arrive with its block updates; on a legacy client
     * world they came to nothing too, as comparators update through scheduled ticks.
     */
    default void updateComparators(int x, int y, int z) {
    }

    /** A legacy client world kept no tick list (only WorldServer scheduled ticks), so none is kept. */
    default void schedule(int x, int y, int z, String legacyKey, int delay) {
    }

    /** A client world cannot place blocks, so no block can be placed in it. */
    default boolean canPlaceBlock(Block block, int x, int y, int z) {
        return false;
    }

    default void setTileEntity(int x, int y, int z, Object legacyTile) {
        throw new UnsupportedOperationException("Client world cannot replace tile entities");
    }

    default void removeTileEntity(int x, int y, int z) {
        throw new UnsupportedOperationException("Client world cannot remove tile entities");
    }

    /**
     * The legacy neighbours were already notified by LegacyWorlds; host neighbours on a client
     * follow the server's block updates.
     */
    default void neighborsChanged(int x, int y, int z) {
    }

    default void transferPlayer(Transfer transfer) {
        throw new UnsupportedOperationException("Client world cannot move players between dimensions");
    }

    default void portalCooldown(UUID id, int ticks) {
        throw new UnsupportedOperationException("Client world cannot set portal cooldowns");
    }

    default int portalCooldown(UUID id) {
        throw new UnsupportedOperationException("Client world does not know portal cooldowns");
    }

    /** Returns {x, y, z} of the nearest block with the key, or null. */
    default int[] findBlock(String legacyKey, int x, int y, int z, int radius) {
        throw new UnsupportedOperationException("Client world cannot search for travel targets");
    }
}
