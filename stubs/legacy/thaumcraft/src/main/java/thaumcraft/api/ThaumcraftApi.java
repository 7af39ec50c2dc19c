package thaumcraft.api;

import java.util.*;
import net.minecraft.item.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.crafting.*;

/** Stand-in for Thaumcraft 4: the shared registries (arcane recipes, object/entity aspects, research warp). */
public class ThaumcraftApi {
    private static final List<Object> craftingRecipes = new ArrayList<>();
    private static final Map<Object, Integer> warpMap = new HashMap<>();
    public static final Map<String, AspectList> objectTags = new HashMap<>();
    public static final Map<String, AspectList> entityTags = new HashMap<>();

    public static List<Object> getCraftingRecipes() { return craftingRecipes; }

    public static ShapedArcaneRecipe addArcaneCraftingRecipe(String research, ItemStack output, AspectList aspects, Object... spec) {
        ShapedArcaneRecipe recipe = new ShapedArcaneRecipe(research, output, aspects, spec);
        craftingRecipes.add(recipe);
        return recipe;
    }

    public static void addArcaneCraftingRecipe(IArcaneRecipe recipe) { craftingRecipes.add(recipe); }
    public static void addWarpToResearch(String research, int warp) { warpMap.put(research, warp); }
    public static int getWarp(Object key) { return warpMap.getOrDefault(key, 0); }

    public static void registerObjectTag(Item item, int meta, AspectList aspects) { objectTags.put(Item.getIdFromItem(item) + ":" + meta, aspects); }
    public static void registerEntityTag(String entityName, AspectList aspects) { entityTags.put(entityName, aspects); }

    public static AspectList getObjectTags(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return null;
        String id = String.valueOf(Item.getIdFromItem(stack.func_77973_b()));
        AspectList tags = objectTags.get(id + ":" + stack.func_77960_j());
        // Only a tag registered for the exact meta or for meta 32767 is found in this stub;
        // Thaumcraft also works out aspects from recipes for items with no registered tag.
        return tags != null ? tags : objectTags.get(id + ":32767");
    }
}
