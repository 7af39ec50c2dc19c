package github.com.gengyoubo.mfcl.bridge;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The legacy crafting and smelting recipes the host cannot already know: those making a mod item
 * and those of a mod recipe class (smelting: a mod item on either side). Each has a hash that stays
 * the same across runs and names its datapack recipe.
 */
public final class LegacyCrafting {
    public record Definition(String hash, LegacyClientData.Stack output) {}

    public record Smelting(String hash, LegacyClientData.Stack input, LegacyClientData.Stack output, float experience) {}

    private static final int ANY_METADATA = 32767;

    private final LegacyServices services;
    private final Map<String, Object> recipes = new LinkedHashMap<>();
    private final Map<String, Definition> definitions = new LinkedHashMap<>();
    private final Map<String, Smelting> smelting = new LinkedHashMap<>();

    public LegacyCrafting(LegacyServices services) throws Exception {
        this.services = services;
        LegacyClientData items = services.items();
        items.inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> recipeType = loader.loadClass("net.minecraft.item.crafting.IRecipe");
            Object manager = loader.loadClass("net.minecraft.item.crafting.CraftingManager")
                    .getMethod("func_77594_a").invoke(null);
            Map<String, Integer> seen = new HashMap<>();
            for (Object recipe : (List<?>) manager.getClass().getMethod("func_77592_b").invoke(manager)) {
                LegacyClientData.Stack output = items.snapshot(recipeType.getMethod("func_77571_b").invoke(recipe));
                boolean modOutput = output != null && !output.key().startsWith("minecraft:");
                if (!modOutput && recipe.getClass().getName().startsWith("net.minecraft.")) continue;
                // Class and output name a recipe; the running count keeps equal ones apart in list order.
                String name = recipe.getClass().getName() + "|" + describe(output);
                String hash = hash(name + "|" + seen.merge(name, 1, Integer::sum));
                recipes.put(hash, recipe);
                definitions.put(hash, new Definition(hash, output));
            }
            Object furnace = loader.loadClass("net.minecraft.item.crafting.FurnaceRecipes")
                    .getMethod("func_77602_a").invoke(null);
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            for (var entry : ((Map<?, ?>) furnace.getClass().getMethod("func_77599_b").invoke(furnace)).entrySet()) {
                LegacyClientData.Stack input = items.snapshot(entry.getKey());
                LegacyClientData.Stack output = items.snapshot(entry.getValue());
                if (input == null || output == null || input.key().startsWith("minecraft:")
                        && output.key().startsWith("minecraft:")) continue;
                String hash = hash("smelting|" + describe(input) + "|" + describe(output));
                smelting.put(hash, new Smelting(hash, input, output, (Float) furnace.getClass()
                        .getMethod("func_151398_b", stackType).invoke(furnace, entry.getValue())));
            }
            return null;
        });
    }

    public Iterable<Definition> definitions() { return definitions.values(); }

    public Iterable<Smelting> smelting() { return smelting.values(); }

    /**
     * The recipe's result for a width x height grid (row-major, null = empty) when the recipe
     * matches it, else null; an unknown hash also gives null.
     */
    public LegacyClientData.Stack craft(String hash, int width, int height, List<LegacyClientData.Stack> grid)
            throws Exception {
        Object recipe = recipes.get(hash);
        if (recipe == null) return null;
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> craftingType = loader.loadClass("net.minecraft.inventory.InventoryCrafting");
            Class<?> recipeType = loader.loadClass("net.minecraft.item.crafting.IRecipe");
            Object crafting = craftingType.getConstructor(loader.loadClass("net.minecraft.inventory.Container"),
                    int.class, int.class).newInstance(null, width, height);
            // Filled directly: setting slots would notify the (absent) container.
            var slots = craftingType.getDeclaredField("field_70466_a");
            slots.setAccessible(true);
            Object[] stacks = (Object[]) slots.get(crafting);
            for (int index = 0; index < stacks.length && index < grid.size(); index++)
                stacks[index] = grid.get(index) == null ? null : services.items().materialize(grid.get(index));
            if (!(Boolean) recipeType.getMethod("func_77569_a", craftingType, loader.loadClass("net.minecraft.world.World"))
                    .invoke(recipe, crafting, null)) return null;
            return services.items().snapshot(recipeType.getMethod("func_77572_b", craftingType).invoke(recipe, crafting));
        });
    }

    /** The smelting output when the input has the recipe's item and metadata (32767 takes any), else null. */
    public LegacyClientData.Stack smelt(String hash, LegacyClientData.Stack input) {
        Smelting recipe = smelting.get(hash);
        if (recipe == null || input == null || !recipe.input().key().equals(input.key())
                || recipe.input().metadata() != ANY_METADATA && recipe.input().metadata() != input.metadata())
            return null;
        return recipe.output();
    }

    private static String describe(LegacyClientData.Stack stack) {
        return stack == null ? "-" : stack.key() + "@" + stack.metadata() + "x" + stack.count() + stack.tag();
    }

    /** 16 hex digits of SHA-256, a valid resource path segment. */
    private static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest, 0, 8);
    }
}
