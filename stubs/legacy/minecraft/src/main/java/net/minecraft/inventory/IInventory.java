package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: numbered item slots. */
public interface IInventory {
    int func_70302_i_();
    ItemStack func_70301_a(int slot);
    void func_70299_a(int slot, ItemStack stack);
    ItemStack decrStackSize(int slot, int count);
    int func_70297_j_();
    void func_70296_d();
    boolean isUseableByPlayer(EntityPlayer player);
    boolean func_94041_b(int slot, ItemStack stack);
}
