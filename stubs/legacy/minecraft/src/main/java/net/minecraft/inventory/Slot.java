package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: one container slot over an inventory index, with its screen position. */
public class Slot {
    public final IInventory inventory;
    private final int slotIndex;
    public int slotNumber;
    public int field_75223_e, field_75221_f;

    public Slot(IInventory inventory, int index, int x, int y) {
        this.inventory = inventory;
        slotIndex = index;
        field_75223_e = x;
        field_75221_f = y;
    }

    public ItemStack func_75211_c() { return inventory.func_70301_a(slotIndex); }
    public void putStack(ItemStack stack) { inventory.func_70299_a(slotIndex, stack); inventory.func_70296_d(); }
    public ItemStack decrStackSize(int count) { return inventory.decrStackSize(slotIndex, count); }
    /**
     * Asks the inventory here; Minecraft's Slot accepts any stack.
     */
    public boolean isItemValid(ItemStack stack) { return inventory.func_94041_b(slotIndex, stack); }
    public int getSlotStackLimit() { return inventory.func_70297_j_(); }
    public boolean canTakeStack(EntityPlayer player) { return true; }
    public void onPickupFromSlot(EntityPlayer player, ItemStack stack) { inventory.func_70296_d(); }
}
