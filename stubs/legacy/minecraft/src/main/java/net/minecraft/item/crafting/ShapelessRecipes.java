package net.minecraft.item.crafting;

import java.util.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a shapeless recipe. */
public class ShapelessRecipes implements IRecipe {
    public final List<ItemStack> recipeItems;
    private final ItemStack output;

    public ShapelessRecipes(ItemStack output, List<ItemStack> items) { this.output = output; recipeItems = items; }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        List<ItemStack> left = new ArrayList<>(recipeItems);
        for (int i = 0; i < grid.func_70302_i_(); i++) {
            ItemStack here = grid.func_70301_a(i);
            if (here == null) continue;
            if (!left.removeIf(new java.util.function.Predicate<ItemStack>() {
                boolean done;
                @Override public boolean test(ItemStack want) { return !done && (done = RecipeMatch.same(want, here)); }
            })) return false;
        }
        return left.isEmpty();
    }

    @Override public ItemStack func_77572_b(InventoryCrafting grid) { return output.copy(); }
    @Override public ItemStack func_77571_b() { return output; }
}
