package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: the crafting-table menu; slot 0 result, 1-9 grid, then the inventory. */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer grid = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer result = new SimpleContainer(1);
    private final Player player;
    public CraftingMenu(int id, Inventory inventory) {
        super(null, id);
        this.player = inventory.f_35978_;
        m_38897_(new Slot(result, 0, 124, 35) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
            // Takes one from each filled grid slot and leaves no container remainder, such as the
            // empty bucket Minecraft gives back.
            @Override public void m_142406_(Player who, ItemStack taken) {
                for (int i = 0; i < 9; i++) {
                    ItemStack in = grid.m_8020_(i);
                    if (!in.m_41619_()) { in.m_41774_(1); grid.m_6836_(i, in.m_41619_() ? ItemStack.f_41583_ : in); }
                }
            }
        });
        for (int i = 0; i < 9; i++) { m_38897_(new Slot(grid, i, 30 + i % 3 * 18, 17 + i / 3 * 18)); }
        for (int i = 9; i < 36; i++) { m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18)); }
        for (int i = 0; i < 9; i++) { m_38897_(new Slot(inventory, i, 8 + i * 18, 142)); }
    }
    @Override public void m_6199_(Container container) {
        if (container != grid || player == null) { return; }
        Level level = player.m_9236_();
        result.m_6836_(0, level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level)
                .map(recipe -> recipe.m_5874_(grid, level.m_9598_())).orElse(ItemStack.f_41583_));
    }
    @Override public boolean m_6875_(Player who) { return who == player; }
    /**
     * Always returns empty and moves nothing, whereas Minecraft shift-clicks between result, grid
     * and inventory.
     */
    @Override public ItemStack m_7648_(Player who, int index) { return ItemStack.f_41583_; }
    @Override public void m_6877_(Player who) {
        super.m_6877_(who);
        for (int i = 0; i < 9; i++) {
            if (!grid.m_8020_(i).m_41619_()) { who.m_150109_().m_36054_(grid.m_8020_(i)); grid.m_6836_(i, ItemStack.f_41583_); }
        }
    }
}
