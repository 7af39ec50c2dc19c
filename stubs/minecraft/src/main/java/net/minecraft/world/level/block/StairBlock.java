package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: the stair block family (a type only here). */
public class StairBlock extends Block {
    public StairBlock(Properties properties) { super(properties); }
}
