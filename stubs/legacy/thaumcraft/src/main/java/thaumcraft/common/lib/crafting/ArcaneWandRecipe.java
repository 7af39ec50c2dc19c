package thaumcraft.common.lib.crafting;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.item.crafting.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.crafting.*;
import thaumcraft.api.wands.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: cap, rod, cap on the diagonal makes that wand; each primal costs cap x rod craft cost. */
public class ArcaneWandRecipe implements IArcaneRecipe {
    private static WandCap cap(ItemStack stack) {
        for (WandCap cap : WandCap.caps.values()) if (RecipeMatch.same(cap.getItem(), stack)) return cap;
        return null;
    }

    private static WandRod rod(ItemStack stack) {
        for (WandRod rod : WandRod.rods.values()) if (RecipeMatch.same(rod.getItem(), stack)) return rod;
        return null;
    }

    private static boolean known(EntityPlayer player, String research) {
        return research.isEmpty() || ResearchManager.isResearchComplete(player.func_70005_c_(), research);
    }

    @Override
    public boolean matches(IInventory grid, World world, EntityPlayer player) {
        for (int slot : new int[] { 0, 1, 3, 5, 7, 8 }) if (grid.func_70301_a(slot) != null) return false;
        WandCap cap = cap(grid.func_70301_a(2));
        WandRod rod = rod(grid.func_70301_a(4));
        return cap != null && rod != null && cap == cap(grid.func_70301_a(6)) && known(player, cap.getResearch()) && known(player, rod.getResearch());
    }

    @Override
    public ItemStack getCraftingResult(IInventory grid) {
        ItemStack wand = new ItemStack(ConfigItems.itemWandCasting);
        wand.func_77982_d(new NBTTagCompound());
        wand.func_77978_p().func_74778_a("cap", cap(grid.func_70301_a(2)).getTag());
        wand.func_77978_p().func_74778_a("rod", rod(grid.func_70301_a(4)).getTag());
        return wand;
    }

    @Override
    public AspectList getAspects(IInventory grid) {
        AspectList cost = new AspectList();
        WandCap cap = cap(grid.func_70301_a(2));
        WandRod rod = rod(grid.func_70301_a(4));
        if (cap == null || rod == null) return cost;
        for (Aspect aspect : Aspect.aspects.values()) if (aspect.isPrimal()) cost.add(aspect, cap.getCraftCost() * rod.getCraftCost());
        return cost;
    }

    @Override public ItemStack getRecipeOutput() { return new ItemStack(ConfigItems.itemWandCasting); }
    @Override public AspectList getAspects() { return new AspectList(); }
    @Override public String getResearch() { return ""; }
}
