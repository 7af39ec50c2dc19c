package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: the single chest. */
public class ChestBlock extends Block implements EntityBlock {
    /**
     * Declares no facing, type or waterlogged properties, unlike the real chest.
     */
    public ChestBlock(Properties properties) { super(properties); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
