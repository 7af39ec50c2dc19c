package thaumcraft.common.lib.crafting;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import thaumcraft.api.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.crafting.*;

/** Stand-in for Thaumcraft 4: finds the arcane recipe on a worktable grid. */
public class ThaumcraftCraftingManager {
    public static IArcaneRecipe findMatchingArcaneRecipe(IInventory grid, EntityPlayer player) {
        for (Object recipe : ThaumcraftApi.getCraftingRecipes())
            if (recipe instanceof IArcaneRecipe arcane && arcane.matches(grid, player.field_70170_p, player)) return arcane;
        return null;
    }

    public static AspectList findMatchingArcaneRecipeAspects(IInventory grid, EntityPlayer player) {
        IArcaneRecipe recipe = findMatchingArcaneRecipe(grid, player);
        return recipe == null ? new AspectList() : recipe.getAspects(grid);
    }
}
