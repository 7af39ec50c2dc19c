package net.minecraft.item;

import net.minecraft.block.*;
import net.minecraft.entity.player.*;
import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the item form of a block; places it on use. */
public class ItemBlock extends Item {
    public final Block field_150939_a;

    public ItemBlock(Block block) { field_150939_a = block; BLOCK_ITEMS.putIfAbsent(block, this); }

    @Override
    public IIcon func_77617_a(int meta) { return field_150939_a.func_149691_a(1, meta); }

    @Override
    public String func_77658_a() { return field_150939_a.getUnlocalizedName(); }

    @Override
    public int func_94901_k() { return 0; }

    @Override
    public String func_77667_c(ItemStack stack) { return field_150939_a.getUnlocalizedName(); }

    public int getMetadata(int damage) { return 0; }

    @Override
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hx, float hy, float hz) {
        if (!world.func_147439_a(x, y, z).isReplaceable(world, x, y, z)) {
            x += side == 4 ? -1 : side == 5 ? 1 : 0;
            y += side == 0 ? -1 : side == 1 ? 1 : 0;
            z += side == 2 ? -1 : side == 3 ? 1 : 0;
        }
        if (stack.field_77994_a <= 0 || !world.func_147472_a(field_150939_a, x, y, z, false, side, player, stack)) return false;
        int meta = getMetadata(stack.func_77960_j());
        if (!world.func_147465_d(x, y, z, field_150939_a, meta, 3)) return false;
        field_150939_a.func_149689_a(world, x, y, z, player, stack);
        // Unlike Minecraft, no canPlayerEdit check or placement sound comes before this.
        stack.field_77994_a--;
        return true;
    }
}
