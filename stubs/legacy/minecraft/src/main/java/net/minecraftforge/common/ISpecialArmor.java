package net.minecraftforge.common;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Forge 1.7.10: armour that computes its own protection. */
public interface ISpecialArmor {
    int getArmorDisplay(EntityPlayer player, ItemStack armor, int slot);
}
