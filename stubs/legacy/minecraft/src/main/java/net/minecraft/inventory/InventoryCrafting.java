package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: a crafting grid that tells its container when it changes. */
public class InventoryCrafting implements IInventory {
    private ItemStack[] field_70466_a;
    private final Container container;
    private final int width;

    public InventoryCrafting(Container container, int width, int height) {
        field_70466_a = new ItemStack[width * height];
        this.container = container;
        this.width = width;
    }

    public int getWidth() { return width; }
    @Override public int func_70302_i_() { return field_70466_a.length; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < field_70466_a.length ? field_70466_a[slot] : null; }
    @Override public void func_70299_a(int slot, ItemStack stack) { field_70466_a[slot] = stack; func_70296_d(); }
    @Override public ItemStack decrStackSize(int slot, int count) { return InventoryHelper.decr(this, slot, count); }
    @Override public int func_70297_j_() { return 64; }
    /**
     * Minecraft leaves markDirty empty and notifies from the slot setters; here it notifies, so
     * Slot.putStack notifies twice.
     */
    @Override public void func_70296_d() { if (container != null) container.onCraftMatrixChanged(this); }
    @Override public boolean isUseableByPlayer(EntityPlayer player) { return true; }
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
