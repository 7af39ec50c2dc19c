package net.minecraft.item.crafting;

import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a shaped recipe, matched at any offset and mirrored. */
public class ShapedRecipes implements IRecipe {
    public final int recipeWidth, recipeHeight;
    public final ItemStack[] recipeItems;
    private final ItemStack output;

    public ShapedRecipes(int width, int height, ItemStack[] items, ItemStack output) {
        recipeWidth = width; recipeHeight = height; recipeItems = items; this.output = output;
    }

    @Override
    public boolean func_77569_a(InventoryCrafting grid, World world) {
        // Uses the grid's own width and height, while Minecraft always scans offsets across a 3 by
        // 3 area.
        int w = grid.getWidth(), h = grid.func_70302_i_() / w;
        for (int dx = 0; dx <= w - recipeWidth; dx++)
            for (int dy = 0; dy <= h - recipeHeight; dy++)
                if (matchAt(grid, w, h, dx, dy, false) || matchAt(grid, w, h, dx, dy, true)) return true;
        return false;
    }

    private boolean matchAt(InventoryCrafting grid, int w, int h, int dx, int dy, boolean mirror) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int rx = x - dx, ry = y - dy;
                ItemStack want = null;
                if (rx >= 0 && ry >= 0 && rx < recipeWidth && ry < recipeHeight)
                    want = recipeItems[(mirror ? recipeWidth - rx - 1 : rx) + ry * recipeWidth];
                if (!RecipeMatch.same(want, grid.func_70301_a(x + y * w))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack func_77572_b(InventoryCrafting grid) { return output.copy(); }
    @Override public ItemStack func_77571_b() { return output; }
}
