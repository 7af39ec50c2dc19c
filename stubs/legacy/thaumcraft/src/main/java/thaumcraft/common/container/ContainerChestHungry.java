package thaumcraft.common.container;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the hungry chest screen: 27 chest slots, then the player. */
public class ContainerChestHungry extends Container {
    private final TileChestHungry chest;

    public ContainerChestHungry(InventoryPlayer inventory, TileChestHungry chest) {
        this.chest = chest;
        for (int i = 0; i < 27; i++) addSlotToContainer(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        addPlayerSlots(inventory, 8, 85);
    }

    @Override public boolean func_75145_c(EntityPlayer player) { return chest.isUseableByPlayer(player); }

    @Override
    public ItemStack transferStackInSlot(EntityPlayer player, int index) {
        Slot slot = field_75151_b.get(index);
        ItemStack stack = slot.func_75211_c();
        if (stack == null) return null;
        ItemStack before = stack.copy();
        if (!(index < 27 ? mergeItemStack(stack, 27, field_75151_b.size(), true) : mergeItemStack(stack, 0, 27, false))) return null;
        slot.putStack(stack.field_77994_a <= 0 ? null : stack);
        return before;
    }
}
