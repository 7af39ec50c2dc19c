package github.com.gengyoubo.mfcl.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A temporary legacy client world over a {@link LegacyBlockRendering.View}, bound for as long as
 * the scene is open, so legacy render and redstone code can read the blocks around the origin.
 */
public final class LegacyBlockScene implements AutoCloseable {
    private final LegacyServices services;
    private final LegacyBlockRendering.View view;
    // A fresh identity per scene keeps it apart from every host level binding.
    private final Object identity = new Object();
    private final Map<List<Integer>, Object> tiles = new HashMap<>();
    private Object world;

    public LegacyBlockScene(LegacyServices services, LegacyBlockRendering.View view) throws Exception {
        this.services = services;
        this.view = view;
        world = services.worlds().bind(identity, new SceneAccess());
    }

    /** The legacy World standing for the view. */
    public Object world() {
        return world;
    }

    @Override
    public void close() {
        services.worlds().unbind(identity);
    }

    /** Tiles come from the view's saved data, or are made by the block as when it is placed. */
    private Object tile(int x, int y, int z) {
        List<Integer> at = List.of(x, y, z);
        if (tiles.containsKey(at)) return tiles.get(at);
        HostWorldAccess.Block block = view.block(x, y, z);
        Object tile = null;
        try {
            if (!block.legacyKey().equals("minecraft:air")) {
                byte[] data = view.tileData(x, y, z);
                if (data == null) {
                    tile = services.tiles().create(block.legacyKey(), block.metadata(), world, x, y, z);
                } else {
                    tile = services.tiles().snapshotInstance(null, data);
                    services.tiles().load(tile, data);
                    services.tiles().attach(tile, block.legacyKey(), block.metadata(), world, x, y, z);
                }
            }
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot build scene tile " + block.legacyKey() + " at "
                    + x + "," + y + "," + z, failure);
        }
        tiles.put(at, tile);
        return tile;
    }

    /** The read-only world the scene shows: the view's blocks, full light, no entities. */
    private final class SceneAccess implements HostWorldAccess {
        @Override public String dimensionKey() { return "minecraft:overworld"; }
        @Override public int legacyDimensionId() { return 0; }
        @Override public boolean clientSide() { return true; }
        @Override public String biome(int x, int z) { return view.biome(x, z); }
        // A preview makes no sound.
        @Override public void playSound(Sound sound) {}
        @Override public long gameTime() { return view.time(); }
        @Override public long dayTime() { return view.time(); }
        @Override public List<Entity> entities(double x1, double y1, double z1, double x2, double y2, double z2) {
            return List.of();
        }
        @Override public List<Entity> players() { return List.of(); }
        @Override public boolean powered(int x, int y, int z) { return false; }
        @Override public int power(int x, int y, int z, int side) { return 0; }
        @Override public boolean loaded(int x, int y, int z) { return true; }
        @Override public void setDayTime(long time) {
            throw new UnsupportedOperationException("A block scene cannot change time");
        }
        @Override public Block block(int x, int y, int z) { return view.block(x, y, z); }
        @Override public boolean setBlock(int x, int y, int z, Block block, int flags) {
            throw new UnsupportedOperationException("A block scene cannot change blocks");
        }
        @Override public int light(int x, int y, int z) { return 15; }
        @Override public int height(int x, int z) { return 0; }
        @Override public boolean canSeeSky(int x, int y, int z) { return true; }
        @Override public Hit rayTrace(double sx, double sy, double sz, double ex, double ey, double ez) { return null; }
        @Override public boolean originalBlockRayTrace() { return true; }
        @Override public Object tileEntity(int x, int y, int z) { return tile(x, y, z); }
        @Override public void setTileEntity(int x, int y, int z, Object tile) { tiles.put(List.of(x, y, z), tile); }
        @Override public void removeTileEntity(int x, int y, int z) { tiles.put(List.of(x, y, z), null); }
        // Events, updates and dirty marks have no host to reach in a scene.
        @Override public void blockEvent(int x, int y, int z, String key, int event, int data) {}
        @Override public void markTileDirty(int x, int y, int z, Object tile) {}
        @Override public void blockUpdated(int x, int y, int z) {}
    }
}
