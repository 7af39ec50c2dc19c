package net.minecraft.entity.player;

import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.7.10: 36 main slots (0-8 hotbar), 4 armour slots (36-39) and the cursor stack. */
public class InventoryPlayer implements IInventory {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] armorInventory = new ItemStack[4];
    public int field_70461_c;
    public EntityPlayer player;
    private ItemStack itemStack;

    public InventoryPlayer(EntityPlayer player) { this.player = player; }

    public ItemStack getCurrentItem() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null; }
    public void func_70437_b(ItemStack stack) { itemStack = stack; }
    public ItemStack func_70445_o() { return itemStack; }
    public ItemStack func_70440_f(int slot) { return armorInventory[slot]; }

    @Override public int func_70302_i_() { return 40; }

    @Override
    public ItemStack func_70301_a(int slot) { return slot < 36 ? field_70462_a[slot] : slot < 40 ? armorInventory[slot - 36] : null; }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        if (slot < 36) field_70462_a[slot] = stack;
        else if (slot < 40) armorInventory[slot - 36] = stack;
    }

    public boolean addItemStackToInventory(ItemStack stack) {
        for (int i = 0; i < 36 && stack.field_77994_a > 0; i++) {
            ItemStack here = field_70462_a[i];
            if (here != null && here.isItemEqual(stack) && ItemStack.areItemStackTagsEqual(here, stack) && here.isStackable()) {
                int moved = Math.min(stack.field_77994_a, here.getMaxStackSize() - here.field_77994_a);
                here.field_77994_a += moved;
                stack.field_77994_a -= moved;
            }
        }
        for (int i = 0; i < 36 && stack.field_77994_a > 0; i++) {
            // Puts the whole remainder, even above the item's limit, into one empty slot;
            // Minecraft caps each slot at the limit and carries on with the rest.
            if (field_70462_a[i] == null) { field_70462_a[i] = stack.copy(); stack.field_77994_a = 0; }
        }
        return stack.field_77994_a <= 0;
    }

    public NBTTagList writeToNBT(NBTTagList list) {
        for (int i = 0; i < 40; i++) {
            ItemStack stack = func_70301_a(i);
            if (stack == null) continue;
            NBTTagCompound tag = stack.writeToNBT(new NBTTagCompound());
            tag.setByte("Slot", (byte) (i < 36 ? i : i - 36 + 100));
            list.appendTag(tag);
        }
        return list;
    }

    public void readFromNBT(NBTTagList list) {
        field_70462_a = new ItemStack[36];
        armorInventory = new ItemStack[4];
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound tag = list.getCompoundTagAt(i);
            int slot = tag.getByte("Slot") & 255;
            func_70299_a(slot >= 100 ? slot - 100 + 36 : slot, ItemStack.loadItemStackFromNBT(tag));
        }
    }

    @Override public ItemStack decrStackSize(int slot, int count) { return InventoryHelper.decr(this, slot, count); }
    @Override public int func_70297_j_() { return 64; }
    @Override public void func_70296_d() { }
    /**
     * Compares identity only; Minecraft's version allows any live player within eight blocks.
     */
    @Override public boolean isUseableByPlayer(EntityPlayer who) { return who == player; }
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
