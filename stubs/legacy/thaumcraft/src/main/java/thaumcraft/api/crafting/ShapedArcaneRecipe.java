package thaumcraft.api.crafting;

import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.item.crafting.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: a shaped arcane recipe (inputs: ItemStack, List of ItemStack alternatives, or null). */
public class ShapedArcaneRecipe implements IArcaneRecipe {
    public int width, height;
    private final Object[] input;
    private final ItemStack output;
    private final AspectList aspects;
    private final String research;

    public ShapedArcaneRecipe(String research, ItemStack output, AspectList aspects, Object... spec) {
        this.research = research; this.output = output; this.aspects = aspects;
        int i = 0;
        StringBuilder shape = new StringBuilder();
        while (spec[i] instanceof String row) { shape.append(row); width = row.length(); height++; i++; }
        Map<Character, Object> keys = new HashMap<>();
        // Key values are stored as given in this stub; Thaumcraft turns Item and Block keys into
        // ItemStacks and ore-dictionary names into lists of stacks.
        for (; i + 1 < spec.length; i += 2) keys.put((Character) spec[i], spec[i + 1]);
        input = new Object[width * height];
        for (int k = 0; k < input.length; k++) input[k] = keys.get(shape.charAt(k));
    }

    public Object[] getInput() { return input; }
    @Override public ItemStack getRecipeOutput() { return output; }
    @Override public AspectList getAspects() { return aspects; }
    @Override public AspectList getAspects(IInventory grid) { return aspects; }
    @Override public String getResearch() { return research; }
    @Override public ItemStack getCraftingResult(IInventory grid) { return output.copy(); }

    @Override
    public boolean matches(IInventory grid, World world, EntityPlayer player) {
        if (research.length() > 0 && !ResearchManager.isResearchComplete(player.func_70005_c_(), research)) return false;
        // Only the pattern as written is tried in this stub, while Thaumcraft, like Forge's
        // ShapedOreRecipe, also accepts the mirrored layout by default.
        for (int dx = 0; dx <= 3 - width; dx++)
            for (int dy = 0; dy <= 3 - height; dy++)
                if (matchAt(grid, dx, dy)) return true;
        return false;
    }

    private boolean matchAt(IInventory grid, int dx, int dy) {
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int rx = x - dx, ry = y - dy;
                Object want = rx >= 0 && ry >= 0 && rx < width && ry < height ? input[rx + ry * width] : null;
                ItemStack have = grid.func_70301_a(x + y * 3);
                if (!(want instanceof List<?> options ? options.stream().anyMatch(o -> RecipeMatch.same((ItemStack) o, have)) : RecipeMatch.same((ItemStack) want, have))) return false;
            }
        }
        return true;
    }
}
