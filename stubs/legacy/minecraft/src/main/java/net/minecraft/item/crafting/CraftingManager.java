package net.minecraft.item.crafting;

import java.util.*;
import net.minecraft.block.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: every crafting-grid recipe, in registration order. */
public class CraftingManager {
    private static final CraftingManager INSTANCE = new CraftingManager();
    private final List<IRecipe> recipes = new ArrayList<>();

    public static CraftingManager func_77594_a() { return INSTANCE; }
    public List<IRecipe> func_77592_b() { return recipes; }

    public ShapedRecipes addRecipe(ItemStack output, Object... spec) {
        List<String> rows = new ArrayList<>();
        int i = 0;
        // Rows are read only as separate String arguments, while Minecraft also accepts a String[]
        // in first place.
        while (i < spec.length && spec[i] instanceof String row) { rows.add(row); i++; }
        Map<Character, ItemStack> keys = new HashMap<>();
        for (; i + 1 < spec.length; i += 2) keys.put((Character) spec[i], stack(spec[i + 1]));
        int width = rows.isEmpty() ? 0 : rows.get(0).length();
        ItemStack[] items = new ItemStack[width * rows.size()];
        for (int y = 0; y < rows.size(); y++)
            for (int x = 0; x < width; x++) items[x + y * width] = keys.get(rows.get(y).charAt(x));
        ShapedRecipes recipe = new ShapedRecipes(width, rows.size(), items, output);
        recipes.add(recipe);
        return recipe;
    }

    public void addShapelessRecipe(ItemStack output, Object... ingredients) {
        List<ItemStack> items = new ArrayList<>();
        for (Object ingredient : ingredients) items.add(stack(ingredient));
        recipes.add(new ShapelessRecipes(output, items));
    }

    static ItemStack stack(Object value) {
        if (value instanceof ItemStack s) return s.copy();
        if (value instanceof Item item) return new ItemStack(item, 1, RecipeMatch.WILDCARD);
        if (value instanceof Block block) return new ItemStack(block, 1, RecipeMatch.WILDCARD);
        throw new IllegalArgumentException("Invalid recipe ingredient: " + value);
    }

    public ItemStack findMatchingRecipe(InventoryCrafting grid, World world) {
        // Unlike Minecraft, two matching damaged tools are not merged into a repaired one before
        // the recipe scan.
        for (IRecipe recipe : recipes) if (recipe.func_77569_a(grid, world)) return recipe.func_77572_b(grid);
        return null;
    }
}
