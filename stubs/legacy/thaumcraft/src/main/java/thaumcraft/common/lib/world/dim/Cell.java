package thaumcraft.common.lib.world.dim;

/** Stand-in for Thaumcraft 4: one labyrinth cell (open sides and a feature: 1 = portal), packed into a short. */
public class Cell {
    public byte feature;
    public boolean north, south, east, west, above, below;

    public Cell() { }

    public Cell(short packed) {
        north = (packed & 1) != 0; south = (packed & 2) != 0; east = (packed & 4) != 0; west = (packed & 8) != 0;
        above = (packed & 16) != 0; below = (packed & 32) != 0;
        feature = (byte) (packed >> 8 & 255);
    }

    public short pack() {
        return (short) ((north ? 1 : 0) | (south ? 2 : 0) | (east ? 4 : 0) | (west ? 8 : 0) | (above ? 16 : 0) | (below ? 32 : 0) | (feature & 255) << 8);
    }
}
