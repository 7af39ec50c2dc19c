package thaumcraft.common.items.wands;

import net.minecraft.item.*;
import net.minecraft.nbt.*;

/** Stand-in for Thaumcraft 4: a pouch of up to 18 foci, kept in its tag. */
public class ItemFocusPouch extends Item {
    public ItemFocusPouch() { setMaxStackSize(1); }

    public ItemStack[] getInventory(ItemStack pouch) {
        ItemStack[] stacks = new ItemStack[18];
        NBTTagList list = pouch.func_77978_p() == null ? new NBTTagList() : pouch.func_77978_p().getTagList("Inventory");
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound tag = list.getCompoundTagAt(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < stacks.length) stacks[slot] = ItemStack.loadItemStackFromNBT(tag);
        }
        return stacks;
    }

}
