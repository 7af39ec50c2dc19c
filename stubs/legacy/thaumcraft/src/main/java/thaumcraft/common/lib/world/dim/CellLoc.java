package thaumcraft.common.lib.world.dim;

/** Stand-in for Thaumcraft 4: a labyrinth cell position (one cell per chunk). */
public class CellLoc {
    public int x, z;

    public CellLoc(int x, int z) { this.x = x; this.z = z; }

    @Override public boolean equals(Object o) { return o instanceof CellLoc c && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * x + z; }
    @Override public String toString() { return x + "," + z; }
}
