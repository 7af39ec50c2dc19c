package net.minecraftforge.fluids;

/** Stand-in for Forge 1.7.10: a named fluid. */
public class Fluid {
    public final String fluidName;

    public Fluid(String name) { fluidName = name.toLowerCase(); }

    public String getName() { return fluidName; }
}
