package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: the slab block family (a type only here). */
public class SlabBlock extends Block {
    public SlabBlock(Properties properties) { super(properties); }
}
