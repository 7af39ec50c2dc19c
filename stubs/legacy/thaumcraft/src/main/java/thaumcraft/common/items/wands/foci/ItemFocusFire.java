package thaumcraft.common.items.wands.foci;

import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.wands.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.lib.utils.*;

/** Stand-in for Thaumcraft 4: the fire focus: sets the looked-at entity alight for one ignis. */
public class ItemFocusFire extends ItemFocusBasic {
    @Override public String getSortingHelper(ItemStack focus) { return "FIRE"; }
    @Override public AspectList getVisCost(ItemStack focus) { return new AspectList().add(Aspect.FIRE, 1); }

    @Override
    public ItemStack onFocusRightClick(ItemStack wand, World world, EntityPlayer player, MovingObjectPosition target) {
        Entity victim = Utils.entityInSight(world, player, 8);
        if (victim == null || world.field_72995_K || !((ItemWandCasting) wand.func_77973_b()).consumeAllVis(wand, getVisCost(null), true)) return wand;
        victim.setFire(5);
        world.func_72956_a(player, "mob.ghast.fireball", 0.5F, 1.0F);
        return wand;
    }
}
