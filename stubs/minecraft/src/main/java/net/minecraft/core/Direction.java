package net.minecraft.core;

/** Stand-in for Minecraft 1.20.1: the six block faces, in the 3D data order (0 down .. 5 east). */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
    private final int dx;
    private final int dy;
    private final int dz;
    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
    /**
     * For -1 this wraps to EAST; vanilla takes the absolute remainder and gives UP.
     */
    public static Direction m_122376_(int index) { return values()[Math.floorMod(index, 6)]; }
    /**
     * A zero vector gives DOWN here; vanilla returns NORTH.
     */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float score = Float.NEGATIVE_INFINITY;
        for (Direction d : values()) { float dot = x * d.dx + y * d.dy + z * d.dz; if (dot > score) { score = dot; best = d; } }
        return best;
    }
    public int m_122411_() { return ordinal(); }
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public enum Axis { X, Y, Z }
}
