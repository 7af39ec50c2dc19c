package thaumcraft.api.wands;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: a wand focus; the wand calls it on right click. */
public class ItemFocusBasic extends Item {
    public ItemFocusBasic() { setMaxStackSize(1); }

    public String getSortingHelper(ItemStack focus) { return func_77667_c(focus); }
    public AspectList getVisCost(ItemStack focus) { return new AspectList(); }

    public ItemStack onFocusRightClick(ItemStack wand, World world, EntityPlayer player, MovingObjectPosition target) { return wand; }
}
