package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1: the vanilla fluids. */
public final class Fluids {
    public static final Fluid f_76191_ = new Fluid();
    public static final FlowingFluid f_76193_ = new FlowingFluid();
    public static final FlowingFluid f_76195_ = new FlowingFluid();
    private Fluids() {}
}
