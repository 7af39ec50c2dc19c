package net.minecraft.world.item;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.context.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.phys.shapes.*;

/** Stand-in for Minecraft 1.20.1: the item that places a block. */
public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; f_41373_.put(block, this); }
    public Block m_40614_() { return block; }
    @Override public String m_5524_() { return block.m_7705_(); }
    @Override public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }
    /**
     * Plays no sound and applies no block-entity data, unlike Minecraft.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) { return InteractionResult.FAIL; }
        BlockState state = m_5965_(context);
        Level level = context.m_43725_();
        if (state == null || !level.m_7731_(context.m_8083_(), state, 11)) { return InteractionResult.FAIL; }
        BlockState placed = level.m_8055_(context.m_8083_());
        Player player = context.m_43723_();
        placed.m_60734_().m_6402_(level, context.m_8083_(), placed, player, context.m_43722_());
        if (player == null || !player.m_150110_().f_35937_) { context.m_43722_().m_41774_(1); }
        return InteractionResult.m_19078_(level.f_46443_);
    }
    /**
     * Skips Minecraft's can-survive check and ignores the player when testing for obstruction.
     */
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        return state != null && context.m_43725_().m_45752_(state, context.m_8083_(), CollisionContext.m_82749_()) ? state : null;
    }
}
