package net.minecraftforge.fluids;

/** Stand-in for Forge 1.7.10: the built-in fluids. */
public class FluidRegistry {
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
}
