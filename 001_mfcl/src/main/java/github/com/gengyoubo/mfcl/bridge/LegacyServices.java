package github.com.gengyoubo.mfcl.bridge;

import java.nio.file.Path;
import java.util.UUID;

/**
 * The services of one booted legacy runtime, shared by the server and the client side. Built
 * once after the legacy mods have booted; each service may use those built before it.
 */
public final class LegacyServices {
    private final ClassLoader loader;
    private final Path gameDirectory;
    private final LegacyClientData items;
    private final LegacyBiomes biomes;
    private final LegacyWorlds worlds;
    private final LegacyTiles tiles;
    private final LegacyBlockLogic logic;
    private final LegacyPlayerState playerState;
    private final LegacyPlayerData playerData;
    private final LegacyPlayerInventory playerInventory;
    private final LegacyInventories inventories;
    private final LegacyHeldScanners scanners;
    private final LegacyDimensions dimensions;
    private final LegacyDeviceContainers containers;
    private final LegacyDynamicItems dynamicItems;

    // The order follows the constructors' needs: worlds take items and biomes, and the services
    // given this object read the earlier fields while it is still being built.
    public LegacyServices(ClassLoader loader, Path gameDirectory) throws Exception {
        this.loader = loader;
        this.gameDirectory = gameDirectory;
        items = new LegacyClientData(loader, gameDirectory);
        biomes = new LegacyBiomes(items);
        worlds = new LegacyWorlds(items, biomes);
        tiles = new LegacyTiles(this);
        logic = new LegacyBlockLogic(this);
        playerState = new LegacyPlayerState(this);
        playerData = new LegacyPlayerData(this);
        playerInventory = new LegacyPlayerInventory(this);
        inventories = new LegacyInventories(this);
        scanners = new LegacyHeldScanners(this);
        dimensions = new LegacyDimensions(this);
        containers = new LegacyDeviceContainers(this);
        dynamicItems = new LegacyDynamicItems(this);
    }

    public ClassLoader loader() { return loader; }
    public Path gameDirectory() { return gameDirectory; }
    public LegacyClientData items() { return items; }
    public LegacyBiomes biomes() { return biomes; }
    public LegacyWorlds worlds() { return worlds; }
    public LegacyTiles tiles() { return tiles; }
    public LegacyBlockLogic logic() { return logic; }
    public LegacyPlayerState playerState() { return playerState; }
    public LegacyPlayerData playerData() { return playerData; }
    public LegacyPlayerInventory playerInventory() { return playerInventory; }
    public LegacyInventories inventories() { return inventories; }
    public LegacyHeldScanners scanners() { return scanners; }
    public LegacyDimensions dimensions() { return dimensions; }
    public LegacyDeviceContainers containers() { return containers; }
    public LegacyDynamicItems dynamicItems() { return dynamicItems; }

    /** The legacy entity's UUID (Entity.getUniqueID), or null for no entity. */
    public UUID uniqueId(Object legacyEntity) {
        if (legacyEntity == null) return null;
        try {
            return (UUID) loader.loadClass("net.minecraft.entity.Entity")
                    .getMethod("func_110124_au").invoke(legacyEntity);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read legacy entity id", failure);
        }
    }
}
