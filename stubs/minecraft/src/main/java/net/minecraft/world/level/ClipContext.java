package net.minecraft.world.level;

import net.minecraft.world.entity.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1: a ray to trace through blocks. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    /**
     * Ignores the entity; Minecraft derives a collision context from it.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    public Block block() { return block; }
    public boolean hitsFluids() { return fluid != Fluid.NONE; }
    public enum Block { COLLIDER, OUTLINE }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
