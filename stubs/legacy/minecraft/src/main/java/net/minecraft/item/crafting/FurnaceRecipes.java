package net.minecraft.item.crafting;

import java.util.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: smelting inputs to results and experience. */
public class FurnaceRecipes {
    private static final FurnaceRecipes INSTANCE = new FurnaceRecipes();
    private final Map<ItemStack, ItemStack> smeltingList = new LinkedHashMap<>();
    private final Map<ItemStack, Float> experienceList = new LinkedHashMap<>();

    public static FurnaceRecipes func_77602_a() { return INSTANCE; }

    public void addSmelting(ItemStack input, ItemStack output, float experience) {
        smeltingList.put(input, output);
        experienceList.put(output, experience);
    }


    /**
     * Looks up by stack identity, since ItemStack has no equals here, while Minecraft matches item
     * and metadata.
     */
    public float func_151398_b(ItemStack output) { return experienceList.getOrDefault(output, 0F); }
    public Map<ItemStack, ItemStack> func_77599_b() { return smeltingList; }
}
