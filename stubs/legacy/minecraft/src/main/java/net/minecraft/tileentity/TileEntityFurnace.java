package net.minecraft.tileentity;

import net.minecraft.init.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: only the fuel table of the furnace tile. */
public class TileEntityFurnace extends TileEntity {
    public static int getItemBurnTime(ItemStack stack) {
        if (stack == null) return 0;
        Item item = stack.func_77973_b();
        if (item == Items.coal) return 1600;
        if (item == Items.stick) return 100;
        if (item == Item.func_150898_a(Blocks.planks) || item == Item.func_150898_a(Blocks.log)) return 300;
        return 0;
    }
}
