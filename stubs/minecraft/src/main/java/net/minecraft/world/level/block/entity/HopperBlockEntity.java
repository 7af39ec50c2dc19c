package net.minecraft.world.level.block.entity;

import net.minecraft.core.*;
import net.minecraft.world.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraftforge.common.capabilities.*;
import net.minecraftforge.items.*;

/** Stand-in for Minecraft 1.20.1: a hopper's 5 slots, pushing one item every 8 ticks into what it faces. */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    private int cooldown;
    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58933_, pos, state, 5); }
    /**
     * Only pushes into the faced block; the real hopper also pulls items from above and halts when
     * not enabled.
     */
    public static void m_155573_(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) { return; }
        hopper.cooldown = 0;
        if (hopper.push(level, pos, state.m_61143_(HopperBlock.f_54021_))) { hopper.cooldown = 8; hopper.m_6596_(); }
    }
    private boolean push(Level level, BlockPos pos, Direction facing) {
        BlockEntity target = level.m_7702_(pos.m_121945_(facing));
        if (target == null) { return false; }
        IItemHandler handler = target.getCapability(ForgeCapabilities.ITEM_HANDLER, facing.m_122424_()).orElse(null);
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) { continue; }
            ItemStack one = items[i].m_41777_();
            one.m_41764_(1);
            boolean moved = false;
            if (handler != null) {
                for (int slot = 0; slot < handler.getSlots() && !moved; slot++) { moved = handler.insertItem(slot, one, false).m_41619_(); }
            } else if (target instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_() && !moved; slot++) {
                    ItemStack there = container.m_8020_(slot);
                    if (there.m_41619_()) {
                        container.m_6836_(slot, one);
                        moved = true;
                    } else if (ItemStack.m_150942_(there, one) && there.m_41613_() < there.m_41741_()) {
                        there.m_41769_(1);
                        container.m_6596_();
                        moved = true;
                    }
                }
            }
            if (moved) { items[i].m_41774_(1); return true; }
        }
        return false;
    }
}
