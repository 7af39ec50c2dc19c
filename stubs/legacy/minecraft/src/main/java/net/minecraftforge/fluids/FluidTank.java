package net.minecraftforge.fluids;

import net.minecraft.nbt.*;

/** Stand-in for Forge 1.7.10: a tank holding one fluid up to its capacity. */
public class FluidTank {
    protected FluidStack fluid;
    protected int capacity;

    public FluidTank(int capacity) { this.capacity = capacity; }

    public int getFluidAmount() { return fluid == null ? 0 : fluid.amount; }
    public int getCapacity() { return capacity; }

    public int fill(FluidStack offer, boolean doFill) {
        if (offer == null || (fluid != null && fluid.fluid != offer.fluid)) return 0;
        int taken = Math.min(capacity - getFluidAmount(), offer.amount);
        if (doFill && taken > 0) { if (fluid == null) fluid = new FluidStack(offer.fluid, 0); fluid.amount += taken; }
        return taken;
    }

    public FluidStack drain(int max, boolean doDrain) {
        if (fluid == null) return null;
        int taken = Math.min(max, fluid.amount);
        FluidStack out = new FluidStack(fluid.fluid, taken);
        if (doDrain) { fluid.amount -= taken; if (fluid.amount <= 0) fluid = null; }
        return out;
    }

    public FluidTank readFromNBT(NBTTagCompound tag) {
        // Any saved name other than lava loads as water in this stub, unlike Forge, which looks
        // the name up in its fluid registry.
        fluid = tag.func_74764_b("FluidName") ? new FluidStack(tag.func_74779_i("FluidName").equals("lava") ? FluidRegistry.LAVA : FluidRegistry.WATER, tag.getInteger("Amount")) : null;
        return this;
    }

    public NBTTagCompound writeToNBT(NBTTagCompound tag) {
        // An empty tank adds no keys in this stub, where Forge writes an Empty marker.
        if (fluid != null) { tag.func_74778_a("FluidName", fluid.fluid.getName()); tag.func_74768_a("Amount", fluid.amount); }
        return tag;
    }
}
