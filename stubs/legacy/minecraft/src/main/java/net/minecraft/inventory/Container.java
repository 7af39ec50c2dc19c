package net.minecraft.inventory;

import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: the server-side model of an open inventory screen. */
public class Container {
    public List<Slot> field_75151_b = new ArrayList<>();
    public List<ItemStack> inventoryItemStacks = new ArrayList<>();
    public int windowId;

    protected Slot addSlotToContainer(Slot slot) {
        slot.slotNumber = field_75151_b.size();
        field_75151_b.add(slot);
        inventoryItemStacks.add(null);
        return slot;
    }

    protected void addPlayerSlots(InventoryPlayer inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlotToContainer(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) addSlotToContainer(new Slot(inventory, col, left + col * 18, top + 58));
    }

    /**
     * Only snapshots the slots; Minecraft also sends each changed stack to the listening crafters.
     */
    public void func_75142_b() {
        for (int i = 0; i < field_75151_b.size(); i++) {
            ItemStack now = field_75151_b.get(i).func_75211_c();
            inventoryItemStacks.set(i, ItemStack.copyItemStack(now));
        }
    }

    public boolean func_75145_c(EntityPlayer player) { return true; }
    public boolean func_75140_a(EntityPlayer player, int button) { return false; }
    public void onCraftMatrixChanged(net.minecraft.inventory.IInventory inventory) { func_75142_b(); }

    public ItemStack transferStackInSlot(EntityPlayer player, int index) { return null; }

    protected boolean mergeItemStack(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int n = 0; n < to - from && stack.field_77994_a > 0; n++) {
                Slot slot = field_75151_b.get(reverse ? to - 1 - n : from + n);
                ItemStack here = slot.func_75211_c();
                if (pass == 0 && here != null && here.isItemEqual(stack) && ItemStack.areItemStackTagsEqual(here, stack)) {
                    int take = Math.min(stack.field_77994_a, here.getMaxStackSize() - here.field_77994_a);
                    if (take > 0) { here.field_77994_a += take; stack.field_77994_a -= take; slot.putStack(here); moved = true; }
                } else if (pass == 1 && here == null && slot.isItemValid(stack)) {
                    slot.putStack(stack.copy());
                    stack.field_77994_a = 0;
                    moved = true;
                }
            }
        }
        return moved;
    }

    public ItemStack func_75144_a(int index, int button, int mode, EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        ItemStack carried = inventory.func_70445_o();
        // Clicking outside deletes the cursor stack here; Minecraft drops it into the world, and
        // button 1 drops only one item.
        if (index == -999) { if (carried != null) inventory.func_70437_b(null); return null; }
        if (index < 0 || index >= field_75151_b.size()) return null;
        Slot slot = field_75151_b.get(index);
        if (mode == 1) return transferStackInSlot(player, index);
        // Modes other than 0 and 1 do nothing here; Minecraft also handles hotbar swaps,
        // middle-click clone, throw, drag painting and double-click collect.
        if (mode != 0) return null;
        ItemStack here = slot.func_75211_c();
        if (here == null) {
            if (carried != null && slot.isItemValid(carried)) {
                int put = Math.min(button == 0 ? carried.field_77994_a : 1, slot.getSlotStackLimit());
                slot.putStack(carried.splitStack(put));
                if (carried.field_77994_a == 0) inventory.func_70437_b(null);
            }
        } else if (carried == null) {
            if (!slot.canTakeStack(player)) return null;
            int take = button == 0 ? here.field_77994_a : (here.field_77994_a + 1) / 2;
            ItemStack taken = slot.decrStackSize(take);
            inventory.func_70437_b(taken);
            slot.onPickupFromSlot(player, taken);
        } else if (slot.isItemValid(carried) && here.isItemEqual(carried) && ItemStack.areItemStackTagsEqual(here, carried)) {
            int put = Math.min(button == 0 ? carried.field_77994_a : 1, Math.min(slot.getSlotStackLimit(), here.getMaxStackSize()) - here.field_77994_a);
            if (put > 0) { here.field_77994_a += put; carried.field_77994_a -= put; slot.putStack(here); }
            if (carried.field_77994_a == 0) inventory.func_70437_b(null);
        } else if (!slot.isItemValid(carried) && slot.canTakeStack(player) && here.isItemEqual(carried)
            && ItemStack.areItemStackTagsEqual(here, carried) && carried.field_77994_a + here.field_77994_a <= carried.getMaxStackSize()) {
            carried.field_77994_a += here.field_77994_a;
            slot.decrStackSize(here.field_77994_a);
            slot.onPickupFromSlot(player, here);
        } else if (slot.isItemValid(carried) && carried.field_77994_a <= slot.getSlotStackLimit()) {
            slot.putStack(carried);
            inventory.func_70437_b(here);
        }
        func_75142_b();
        return here == null ? null : here.copy();
    }

    public void func_75134_a(EntityPlayer player) {
        ItemStack carried = player.field_71071_by.func_70445_o();
        // Puts the cursor stack back into the inventory and discards any overflow; Minecraft drops
        // it into the world instead.
        if (carried != null) { player.field_71071_by.addItemStackToInventory(carried); player.field_71071_by.func_70437_b(null); }
    }
}
