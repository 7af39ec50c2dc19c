package net.minecraft.world.level.block.entity;

import net.minecraft.core.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: a chest's 27 slots. */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    /**
     * No loot-table or opener handling, unlike the real chest entity.
     */
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58918_, pos, state, 27); }
}
