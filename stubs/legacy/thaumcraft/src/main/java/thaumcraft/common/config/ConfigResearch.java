package thaumcraft.common.config;

import net.minecraft.block.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import net.minecraft.util.*;
import thaumcraft.api.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.research.*;

/** Stand-in for Thaumcraft 4: book categories, research entries and the aspects of things. */
public class ConfigResearch {
    public static void init() {
        for (String category : new String[] { "BASICS", "THAUMATURGY", "ALCHEMY", "ELDRITCH" })
            ResearchCategories.registerCategory(category, new ResourceLocation("thaumcraft", "textures/misc/r_" + category.toLowerCase() + ".png"),
                new ResourceLocation("thaumcraft", "textures/gui/gui_researchback.png"));
        add("ASPECTS", "BASICS", 0, 0, null, Items.book).setAutoUnlock();
        add("NODES", "BASICS", 2, 0, null, Items.book).setAutoUnlock();
        add("RESEARCH", "BASICS", 0, 2, "ASPECTS", Item.func_150898_a(ConfigBlocks.blockTable)).setAutoUnlock();
        add("THAUMOMETER", "BASICS", -2, 0, "ASPECTS", ConfigItems.itemThaumometer);
        add("ORE", "BASICS", 2, 2, null, Item.func_150898_a(ConfigBlocks.blockCustomOre)).setAutoUnlock();
        add("RESEARCHER1", "BASICS", 0, 4, "RESEARCH", ConfigItems.itemInkwell);
        add("RESEARCHER2", "BASICS", 0, 6, "RESEARCHER1", ConfigItems.itemResearchNotes);
        add("BASICTHAUMATURGY", "THAUMATURGY", 0, 0, null, ConfigItems.itemWandCasting).setAutoUnlock();
        add("CAP_gold", "THAUMATURGY", -2, 2, "BASICTHAUMATURGY", ConfigItems.itemWandCap);
        add("ROD_greatwood", "THAUMATURGY", 2, 2, "BASICTHAUMATURGY", ConfigItems.itemWandRod);
        add("CAP_thaumium", "THAUMATURGY", -2, 4, "CAP_gold", ConfigItems.itemWandCap);
        add("ROD_silverwood", "THAUMATURGY", 2, 4, "ROD_greatwood", ConfigItems.itemWandRod);
        add("FOCUSFIRE", "THAUMATURGY", 0, 2, "BASICTHAUMATURGY", ConfigItems.itemFocusFire);
        add("CRUCIBLE", "ALCHEMY", 0, 0, null, Item.func_150898_a(ConfigBlocks.blockMetalDevice)).setAutoUnlock();
        add("DISTILESSENTIA", "ALCHEMY", 2, 0, "CRUCIBLE", Item.func_150898_a(ConfigBlocks.blockStoneDevice));
        add("ENTEROUTER", "ELDRITCH", 0, 0, null, Item.func_150898_a(ConfigBlocks.blockEldritchPortal));
        add("OUTERREV", "ELDRITCH", 0, 2, "ENTEROUTER", Items.ender_pearl);
        ThaumcraftApi.addWarpToResearch("OUTERREV", 2);

        tag(Items.stick, "arbor", 1);
        tag(Item.func_150898_a(Blocks.planks), "arbor", 1);
        tag(Item.func_150898_a(Blocks.log), "arbor", 4);
        tag(Items.coal, "potentia", 2, "ignis", 2);
        tag(Item.func_150898_a(Blocks.stone), "terra", 2);
        tag(Item.func_150898_a(Blocks.dirt), "terra", 2);
        tag(Item.func_150898_a(Blocks.grass), "terra", 1, "herba", 1);
        tag(Item.func_150898_a(Blocks.sand), "terra", 1, "perditio", 1);
        tag(Item.func_150898_a(Blocks.glass), "vitreus", 1);
        tag(Item.func_150898_a(Blocks.bookshelf), "arbor", 3, "cognitio", 2);
        tag(Items.iron_ingot, "metallum", 3);
        tag(Items.gold_ingot, "metallum", 3, "praecantatio", 1);
        tag(Items.diamond, "vitreus", 4, "potentia", 2);
        tag(Items.feather, "aer", 2);
        tag(Items.paper, "cognitio", 1);
        tag(Item.func_150898_a(ConfigBlocks.blockCustomOre), "metallum", 1, "terra", 1, "perditio", 1);
        ThaumcraftApi.registerEntityTag("EntityHorse", new AspectList().add(Aspect.LIFE, 4).add(Aspect.MOTION, 3));
        ThaumcraftApi.registerEntityTag("Item", new AspectList().add(Aspect.ENTROPY, 1));
    }

    private static ResearchItem add(String key, String category, int col, int row, String parent, Object icon) {
        ItemStack stack = icon instanceof Item item ? new ItemStack(item) : new ItemStack((Block) icon);
        // Every entry gets the same cost (ordo 2, aer 1) and complexity 1, whereas Thaumcraft
        // gives each research its own aspects and complexity.
        AspectList tags = new AspectList().add(Aspect.ORDER, 2).add(Aspect.AIR, 1);
        ResearchItem item = new ResearchItem(key, category, tags, col, row, 1, stack).setPages("tc.research_page." + key + ".1");
        if (parent != null) item.setParents(parent);
        return item.registerResearchItem();
    }

    private static void tag(Item item, Object... pairs) {
        AspectList list = new AspectList();
        for (int i = 0; i < pairs.length; i += 2) list.add(Aspect.getAspect((String) pairs[i]), (Integer) pairs[i + 1]);
        ThaumcraftApi.registerObjectTag(item, 32767, list);
    }
}
