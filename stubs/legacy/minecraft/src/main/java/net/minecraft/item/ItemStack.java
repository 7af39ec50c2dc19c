package net.minecraft.item;

import net.minecraft.block.*;
import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.nbt.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.entity.player.*;

/** Stand-in for Minecraft 1.7.10: an item, a count, a damage/metadata value and an optional tag. */
public final class ItemStack {
    public int field_77994_a;
    private Item item;
    private int itemDamage;
    public NBTTagCompound stackTagCompound;

    public ItemStack(Item item, int count, int meta) { this.item = item; field_77994_a = count; itemDamage = Math.max(meta, 0); }

    public ItemStack(Item item) { this(item, 1, 0); }
    public ItemStack(Item item, int count) { this(item, count, 0); }
    public ItemStack(Block block, int count, int meta) { this(Item.func_150898_a(block), count, meta); }
    public ItemStack(Block block) { this(block, 1, 0); }

    public Item func_77973_b() { return item; }
    public int func_77960_j() { return itemDamage; }
    public void setItemDamage(int damage) { itemDamage = Math.max(damage, 0); }
    public int getMaxStackSize() { return item.getItemStackLimit(this); }
    public boolean isStackable() { return getMaxStackSize() > 1 && !item.isDamageable(); }
    public NBTTagCompound func_77978_p() { return stackTagCompound; }
    public void func_77982_d(NBTTagCompound tag) { stackTagCompound = tag; }

    public String func_82833_r() {
        if (stackTagCompound != null && stackTagCompound.func_74775_l("display").func_74764_b("Name")) {
            return stackTagCompound.func_74775_l("display").func_74779_i("Name");
        }
        return item.func_77653_i(this);
    }

    public int getItemSpriteNumber() { return item.func_94901_k(); }

    public List<String> func_82840_a(EntityPlayer player, boolean advanced) {
        List<String> lines = new ArrayList<>();
        lines.add(func_82833_r());
        // Only the name, addInformation lines and the event are used here, while Minecraft also
        // adds enchantment, attribute and advanced id and durability lines.
        item.func_77624_a(this, player, lines, advanced);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, advanced));
        return lines;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, field_77994_a, itemDamage);
        if (stackTagCompound != null) copy.stackTagCompound = stackTagCompound.copy();
        return copy;
    }

    public static ItemStack copyItemStack(ItemStack stack) { return stack == null ? null : stack.copy(); }

    public ItemStack splitStack(int count) {
        ItemStack part = copy();
        // The count is clamped to this stack's size, while Minecraft's splitStack gives the full
        // count asked and can take the source below zero.
        part.field_77994_a = Math.min(count, field_77994_a);
        field_77994_a -= part.field_77994_a;
        return part;
    }

    public boolean isItemEqual(ItemStack other) { return other != null && item == other.item && itemDamage == other.itemDamage; }

    public static boolean areItemStackTagsEqual(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.stackTagCompound == null ? b.stackTagCompound == null : a.stackTagCompound.equals(b.stackTagCompound);
    }

    public NBTTagCompound writeToNBT(NBTTagCompound tag) {
        // Writes the registry name as a string id, while Minecraft writes the numeric item id as a
        // short.
        tag.func_74778_a("id", String.valueOf(Item.field_150901_e.func_148750_c(item)));
        tag.setByte("Count", (byte) field_77994_a);
        tag.setShort("Damage", (short) itemDamage);
        if (stackTagCompound != null) tag.func_74782_a("tag", stackTagCompound.copy());
        return tag;
    }

    public static ItemStack loadItemStackFromNBT(NBTTagCompound tag) {
        Item item = (Item) Item.field_150901_e.func_82594_a(tag.func_74779_i("id"));
        if (item == null) return null;
        ItemStack stack = new ItemStack(item, tag.getByte("Count"), tag.getShort("Damage"));
        if (tag.func_74764_b("tag")) stack.stackTagCompound = tag.func_74775_l("tag").copy();
        return stack;
    }

    @Override
    public String toString() { return field_77994_a + "x" + item + "@" + itemDamage; }
}
