package net.minecraftforge.fluids;

/** Stand-in for Forge 1.7.10: an amount of a fluid in millibuckets. */
public class FluidStack {
    public final Fluid fluid;
    public int amount;

    public FluidStack(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }

}
