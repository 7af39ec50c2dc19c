package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: a chest screen: the inventory's rows of 9, then the player. */
public class ContainerChest extends Container {
    private final IInventory chest;

    /**
     * Never calls the inventory's open or close hook; Minecraft's chest screen calls both.
     */
    public ContainerChest(InventoryPlayer player, IInventory chest) {
        this.chest = chest;
        for (int i = 0; i < chest.func_70302_i_(); i++) addSlotToContainer(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        addPlayerSlots(player, 8, 31 + (chest.func_70302_i_() + 8) / 9 * 18);
    }

    @Override public boolean func_75145_c(EntityPlayer player) { return chest.isUseableByPlayer(player); }

    @Override
    public ItemStack transferStackInSlot(EntityPlayer player, int index) {
        Slot slot = field_75151_b.get(index);
        ItemStack stack = slot.func_75211_c();
        if (stack == null) return null;
        ItemStack before = stack.copy();
        int size = chest.func_70302_i_();
        if (!(index < size ? mergeItemStack(stack, size, field_75151_b.size(), true) : mergeItemStack(stack, 0, size, false))) return null;
        slot.putStack(stack.field_77994_a <= 0 ? null : stack);
        return before;
    }
}
