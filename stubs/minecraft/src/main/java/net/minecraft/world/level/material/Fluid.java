package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1: a fluid kind. */
public class Fluid {
    private final FluidState defaultState = new FluidState(this);
    public FluidState m_76145_() { return defaultState; }
}
