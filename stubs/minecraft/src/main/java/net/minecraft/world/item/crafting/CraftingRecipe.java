package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.*;

/** Stand-in for Minecraft 1.20.1: a crafting-grid recipe. */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }
    CraftingBookCategory m_245232_();
}
