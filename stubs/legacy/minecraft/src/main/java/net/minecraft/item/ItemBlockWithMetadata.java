package net.minecraft.item;

import net.minecraft.block.*;

/** Stand-in for Minecraft 1.7.10: a block item that places its damage value as metadata. */
public class ItemBlockWithMetadata extends ItemBlock {
    public ItemBlockWithMetadata(Block block) { super(block); setHasSubtypes(true); }

    @Override
    public int getMetadata(int damage) { return damage; }

    @Override
    public String func_77667_c(ItemStack stack) { return field_150939_a.getUnlocalizedName() + "." + stack.func_77960_j(); }
}
