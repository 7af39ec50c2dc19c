package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: a plain array inventory. */
public class InventoryBasic implements IInventory {
    protected final ItemStack[] stacks;
    private final String name;

    public InventoryBasic(String name, boolean custom, int size) { this.name = name; stacks = new ItemStack[size]; }

    @Override public int func_70302_i_() { return stacks.length; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : null; }
    /**
     * Stores oversized stacks as given; Minecraft trims them to 64.
     */
    @Override public void func_70299_a(int slot, ItemStack stack) { stacks[slot] = stack; func_70296_d(); }
    @Override public ItemStack decrStackSize(int slot, int count) { return InventoryHelper.decr(this, slot, count); }
    @Override public int func_70297_j_() { return 64; }
    @Override public void func_70296_d() { }
    @Override public boolean isUseableByPlayer(EntityPlayer player) { return true; }
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
