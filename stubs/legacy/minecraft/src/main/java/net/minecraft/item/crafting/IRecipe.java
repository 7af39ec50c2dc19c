package net.minecraft.item.crafting;

import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a crafting-grid recipe. */
public interface IRecipe {
    boolean func_77569_a(InventoryCrafting grid, World world);
    ItemStack func_77572_b(InventoryCrafting grid);
    /**
     * Minecraft's getRecipeSize is absent.
     */
    ItemStack func_77571_b();
}
