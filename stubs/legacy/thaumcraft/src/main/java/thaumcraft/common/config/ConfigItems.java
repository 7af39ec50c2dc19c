package thaumcraft.common.config;

import cpw.mods.fml.common.registry.*;
import net.minecraft.creativetab.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import thaumcraft.api.wands.*;
import thaumcraft.common.items.*;
import thaumcraft.common.items.armor.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.items.wands.foci.*;

/** Stand-in for Thaumcraft 4: its items, wand caps and rods. */
public class ConfigItems {
    public static Item itemThaumometer, itemThaumonomicon, itemWandCasting, itemWandCap, itemWandRod, itemEssence,
        itemFocusFire, itemFocusPouch, itemGoggles, itemResearchNotes, itemInkwell, itemResource, itemBootsVoid;

    /**
     * Registers only a few of Thaumcraft's items, wand caps and rods. The real mod registers many
     * more.
     */
    public static void init() {
        itemThaumometer = add("ItemThaumometer", new ItemThaumometer().setTextureName("thaumcraft:thaumometer"));
        itemThaumonomicon = add("ItemThaumonomicon", new ItemThaumonomicon().setTextureName("thaumcraft:thaumonomicon"));
        itemWandCasting = add("WandCasting", new ItemWandCasting());
        itemWandCap = add("WandCap", new ItemMeta("wand_cap_iron", "wand_cap_gold", "wand_cap_thaumium"));
        itemWandRod = add("WandRod", new ItemMeta("wand_rod_greatwood", "wand_rod_silverwood"));
        itemEssence = add("ItemEssence", new ItemEssence());
        itemFocusFire = add("FocusFire", new ItemFocusFire().setTextureName("thaumcraft:focus_fire"));
        itemFocusPouch = add("FocusPouch", new ItemFocusPouch().setTextureName("thaumcraft:focuspouch"));
        itemGoggles = add("ItemGoggles", new ItemGoggles(ItemArmor.ArmorMaterial.GOLD, 4, 0).setTextureName("thaumcraft:goggles"));
        itemResearchNotes = add("ItemResearchNotes", new ItemResearchNotes().setTextureName("thaumcraft:researchnotes"));
        itemInkwell = add("ItemInkwell", new Item().setMaxStackSize(1).setMaxDamage(100).setTextureName("thaumcraft:inkwell"));
        itemResource = add("ItemResource", new ItemMeta("alumentum", "nitor", "thaumiumingot", "quicksilver"));
        itemBootsVoid = add("ItemBootsVoid", new ItemVoidArmor(ItemArmor.ArmorMaterial.IRON, 2, 3).setTextureName("thaumcraft:voidboots"));
        new WandCap("iron", 1.1F, new ItemStack(itemWandCap, 1, 0), 1).setResearch("");
        new WandCap("gold", 1.0F, new ItemStack(itemWandCap, 1, 1), 3);
        new WandCap("thaumium", 0.9F, new ItemStack(itemWandCap, 1, 2), 6);
        new WandRod("wood", 25, new ItemStack(Items.stick), 1).setResearch("");
        new WandRod("greatwood", 50, new ItemStack(itemWandRod, 1, 0), 3);
        new WandRod("silverwood", 100, new ItemStack(itemWandRod, 1, 1), 6);
    }

    private static Item add(String name, Item item) {
        item.func_77655_b(name);
        if (item.getCreativeTab() == null) item.setCreativeTab(CreativeTabs.tabMisc);
        return GameRegistry.registerItem(item, name);
    }
}
