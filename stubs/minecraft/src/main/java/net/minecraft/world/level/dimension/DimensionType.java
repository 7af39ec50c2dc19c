package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft 1.20.1: a dimension's coordinate scale, sky and build range. */
public record DimensionType(double coordinateScale, boolean hasSkyLight, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(1.0, true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(8.0, false, 0, 256);
    public static final DimensionType END = new DimensionType(1.0, false, 0, 256);
    public static double m_63908_(DimensionType from, DimensionType to) { return from.coordinateScale / to.coordinateScale; }
}
