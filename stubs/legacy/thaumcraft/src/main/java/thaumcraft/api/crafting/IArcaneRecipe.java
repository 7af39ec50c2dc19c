package thaumcraft.api.crafting;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: a recipe of the arcane worktable's 3x3 grid (slots 0-8) paid in wand vis. */
public interface IArcaneRecipe {
    boolean matches(IInventory grid, World world, EntityPlayer player);
    ItemStack getCraftingResult(IInventory grid);
    ItemStack getRecipeOutput();
    AspectList getAspects();
    AspectList getAspects(IInventory grid);
    String getResearch();
}
