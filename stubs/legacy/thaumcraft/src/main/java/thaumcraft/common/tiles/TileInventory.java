package thaumcraft.common.tiles;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;

/** Stand-in for Thaumcraft 4: a device tile with an item array saved under "Items". */
public class TileInventory extends TileThaumcraft implements IInventory {
    public ItemStack[] contents;

    public TileInventory(int size) { contents = new ItemStack[size]; }

    @Override public int func_70302_i_() { return contents.length; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < contents.length ? contents[slot] : null; }
    @Override public void func_70299_a(int slot, ItemStack stack) { contents[slot] = stack; func_70296_d(); }
    @Override public ItemStack decrStackSize(int slot, int count) { return InventoryHelper.decr(this, slot, count); }
    @Override public int func_70297_j_() { return 64; }
    @Override public boolean isUseableByPlayer(EntityPlayer player) { return player.func_70092_e(field_145851_c + 0.5, field_145848_d + 0.5, field_145849_e + 0.5) <= 64; }
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return true; }

    @Override
    public int comparator() {
        float fill = 0;
        boolean any = false;
        for (ItemStack stack : contents) {
            if (stack == null) continue;
            fill += stack.field_77994_a / (float) Math.min(func_70297_j_(), stack.getMaxStackSize());
            any = true;
        }
        return any ? 1 + (int) (fill / contents.length * 14) : 0;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        contents = new ItemStack[contents.length];
        NBTTagList list = tag.getTagList("Items");
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound item = list.getCompoundTagAt(i);
            int slot = item.getByte("Slot") & 255;
            if (slot < contents.length) contents[slot] = ItemStack.loadItemStackFromNBT(item);
        }
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        NBTTagList list = new NBTTagList();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) continue;
            NBTTagCompound item = contents[i].writeToNBT(new NBTTagCompound());
            item.setByte("Slot", (byte) i);
            list.appendTag(item);
        }
        tag.func_74782_a("Items", list);
    }
}
