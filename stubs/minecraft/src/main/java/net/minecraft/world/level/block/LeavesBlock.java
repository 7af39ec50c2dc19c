package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: the leaves block family (a type only here). */
public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) { super(properties); }
}
