package net.minecraft.entity.player;

import net.minecraft.inventory.*;
import net.minecraft.item.*;

/** Stand-in helper for Minecraft 1.7.10 inventories: the shared decrStackSize body. */
public final class InventoryHelper {
    private InventoryHelper() { }

    public static ItemStack decr(IInventory inventory, int slot, int count) {
        ItemStack stack = inventory.func_70301_a(slot);
        if (stack == null) return null;
        if (stack.field_77994_a <= count) { inventory.func_70299_a(slot, null); inventory.func_70296_d(); return stack; }
        ItemStack part = stack.splitStack(count);
        inventory.func_70296_d();
        return part;
    }
}
