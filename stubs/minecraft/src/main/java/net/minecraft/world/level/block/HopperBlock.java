package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

/** Stand-in for Minecraft 1.20.1: the hopper, pushing items the way it faces. */
public class HopperBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_54021_ = BlockStateProperties.f_61373_;
    public HopperBlock(Properties properties) { super(properties); }
    /**
     * Only facing is declared; the real hopper also has an enabled property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54021_); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new HopperBlockEntity(pos, state); }
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ || type != BlockEntityType.f_58933_ ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<HopperBlockEntity>) HopperBlockEntity::m_155573_;
    }
}
