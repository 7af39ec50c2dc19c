package net.minecraft.tags;

import java.util.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.material.*;

/** Stand-in for Minecraft 1.20.1: fluid tags. */
public final class FluidTags {
    /**
     * The real tag also holds flowing lava.
     */
    public static final TagKey<Fluid> f_13132_ = new TagKey<>(ResourceKey.<Fluid>m_135788_(new ResourceLocation("minecraft", "fluid")),
            new ResourceLocation("minecraft", "lava"), Set.of(Fluids.f_76195_));
    private FluidTags() {}
}
