package thaumcraft.common.tiles;

/** Stand-in for Thaumcraft 4: the warded jar: stores one essentia aspect. */
public class TileJarFillable extends TileEssentia {
    public TileJarFillable() { super(64); }
}
