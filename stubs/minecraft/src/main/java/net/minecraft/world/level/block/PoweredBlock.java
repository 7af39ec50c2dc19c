package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: the block of redstone, a constant full-strength signal source. */
public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) { super(properties); }
    @Override public boolean m_7899_(BlockState state) { return true; }
    @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 15; }
}
