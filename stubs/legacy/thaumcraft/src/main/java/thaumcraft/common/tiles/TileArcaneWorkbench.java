package thaumcraft.common.tiles;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.common.*;
import thaumcraft.common.items.wands.*;

/** Stand-in for Thaumcraft 4: the arcane worktable: grid 0-8, result 9, wand 10. */
public class TileArcaneWorkbench extends TileInventory {
    public TileArcaneWorkbench() { super(11); }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) { return slot == 10 ? stack.func_77973_b() instanceof ItemWandCasting : slot != 9; }

    @Override
    public boolean activate(EntityPlayer player, int side) {
        player.openGui(Thaumcraft.instance, CommonProxy.GUI_ARCANE_WORKBENCH, worldObj, field_145851_c, field_145848_d, field_145849_e);
        return true;
    }
}
