package thaumcraft.common.config;

import cpw.mods.fml.common.registry.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import thaumcraft.api.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.lib.crafting.*;

/** Stand-in for Thaumcraft 4: crafting, smelting and arcane recipes. */
public class ConfigRecipes {
    public static void init() {
        ItemStack wand = new ItemStack(ConfigItems.itemWandCasting);
        wand.func_77982_d(new NBTTagCompound());
        wand.func_77978_p().func_74778_a("cap", "iron");
        wand.func_77978_p().func_74778_a("rod", "wood");
        GameRegistry.addRecipe(wand, "  C", " R ", "C  ", 'C', new ItemStack(ConfigItems.itemWandCap, 1, 0), 'R', Items.stick);
        GameRegistry.addRecipe(new ItemStack(ConfigItems.itemWandCap, 1, 0), "NNN", "N N", 'N', Items.iron_ingot);
        GameRegistry.addRecipe(new ItemStack(ConfigBlocks.blockTable, 1, 0), "SSS", "S S", 'S', Blocks.planks);
        GameRegistry.addShapelessRecipe(new ItemStack(ConfigItems.itemInkwell), Items.feather, Items.glass_bottle, Items.coal);
        GameRegistry.addSmelting(new ItemStack(ConfigBlocks.blockCustomOre, 1, 0), new ItemStack(ConfigItems.itemResource, 1, 3), 1.0F);
        AspectList cost = new AspectList();
        for (String tag : new String[] { "aer", "terra", "ignis", "aqua", "ordo", "perditio" }) cost.add(Aspect.getAspect(tag), 5);
        ThaumcraftApi.addArcaneCraftingRecipe("THAUMOMETER", new ItemStack(ConfigItems.itemThaumometer), cost,
            " G ", "GIG", " G ", 'G', new ItemStack(Items.gold_ingot), 'I', new ItemStack(Blocks.glass));
        ThaumcraftApi.addArcaneCraftingRecipe(new ArcaneWandRecipe());
    }
}
