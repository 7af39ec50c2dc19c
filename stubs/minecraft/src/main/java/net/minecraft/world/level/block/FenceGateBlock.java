package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: the fencegate block family (a type only here). */
public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) { super(properties); }
}
