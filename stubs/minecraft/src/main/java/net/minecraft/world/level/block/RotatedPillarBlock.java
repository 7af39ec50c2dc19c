package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1: the rotatedpillar block family (a type only here). */
public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(Properties properties) { super(properties); }
}
