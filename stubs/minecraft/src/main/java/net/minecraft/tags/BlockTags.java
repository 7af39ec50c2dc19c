package net.minecraft.tags;

import java.util.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.*;

/** Stand-in for Minecraft 1.20.1: block tags. */
public final class BlockTags {
    /**
     * The real tag also holds soul fire.
     */
    public static final TagKey<Block> f_13076_ = new TagKey<>(Registries.f_256747_, new ResourceLocation("minecraft", "fire"), Set.of(Blocks.f_50083_));
    private BlockTags() {}
}
