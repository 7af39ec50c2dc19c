package net.minecraft.item.crafting;

import net.minecraft.item.*;

/** Stand-in helper for Minecraft 1.7.10 recipes: one ingredient against one grid stack (32767 = any metadata). */
public final class RecipeMatch {
    public static final int WILDCARD = 32767;

    private RecipeMatch() { }

    public static boolean same(ItemStack want, ItemStack have) {
        if (want == null || have == null) return want == have;
        return want.func_77973_b() == have.func_77973_b()
            && (want.func_77960_j() == WILDCARD || want.func_77960_j() == have.func_77960_j());
    }
}
