package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: a crafting output slot that uses up one of each grid stack. */
public class SlotCrafting extends Slot {
    private final IInventory matrix;

    public SlotCrafting(EntityPlayer player, IInventory matrix, IInventory result, int index, int x, int y) {
        super(result, index, x, y);
        this.matrix = matrix;
    }

    @Override
    public boolean isItemValid(ItemStack stack) { return false; }

    @Override
    public void onPickupFromSlot(EntityPlayer player, ItemStack stack) {
        for (int i = 0; i < matrix.func_70302_i_(); i++) { if (matrix.func_70301_a(i) != null) matrix.decrStackSize(i, 1); }
        matrix.func_70296_d();
    }
}
