package net.minecraft.init;

import net.minecraft.block.*;
import net.minecraft.block.material.*;
import net.minecraft.creativetab.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: registers the vanilla blocks and items (kept apart from Blocks/Items so their fields resolve after registration). */
public class VanillaContent {
    public static void registerBlocks() {
        add("air", new BlockSimple(Material.field_151579_a, false), 0, null);
        add("stone", new BlockSimple(Material.field_151576_e, true), 1.5F, "stone");
        add("grass", new BlockSimple(Material.ground, true), 0.6F, "grass_top");
        add("dirt", new BlockSimple(Material.ground, true), 0.5F, "dirt");
        add("cobblestone", new BlockSimple(Material.field_151576_e, true), 2, "cobblestone");
        add("planks", new BlockSimple(Material.wood, true), 2, "planks_oak");
        add("sand", new BlockSimple(Material.ground, true), 0.5F, "sand");
        add("log", new BlockSimple(Material.wood, true), 2, "log_oak");
        add("leaves", new BlockSimple(Material.leaves, false), 0.2F, "leaves_oak");
        add("glass", new BlockSimple(Material.glass, false), 0.3F, "glass");
        add("water", new BlockSimple(Material.field_151586_h, false), 100, "water_still");
        add("lava", new BlockSimple(Material.field_151587_i, false), 100, "lava_still").setLightLevel(1);
        add("obsidian", new BlockSimple(Material.field_151576_e, true), 50, "obsidian");
        add("iron_block", new BlockSimple(Material.iron, true), 5, "iron_block");
        add("gold_block", new BlockSimple(Material.iron, true), 3, "gold_block");
        add("diamond_block", new BlockSimple(Material.iron, true), 5, "diamond_block");
        add("bookshelf", new BlockSimple(Material.wood, true), 1.5F, "bookshelf");
        add("crafting_table", new BlockSimple(Material.wood, true), 2.5F, "crafting_table_top");
        add("cauldron", new BlockSimple(Material.iron, false), 2, "cauldron_side");
    }

    private static Block add(String name, Block block, float hardness, String texture) {
        block.setHardness(hardness).setBlockTextureName(texture).func_149663_c(name);
        Block.field_149771_c.register(name, block);
        return block;
    }

    public static void registerItems() {
        for (Object block : Block.field_149771_c) {
            String name = Block.field_149771_c.func_148750_c(block);
            if (!name.startsWith("minecraft:") || name.equals("minecraft:air") || name.equals("minecraft:water") || name.equals("minecraft:lava")) continue;
            Item.field_150901_e.register(name, new ItemBlock((Block) block));
        }
        for (String name : new String[] { "stick", "coal", "diamond", "iron_ingot", "gold_ingot", "string",
            "feather", "paper", "book", "ender_pearl", "glass_bottle", "bucket", "water_bucket", "redstone" }) {
            // Every item stacks to 64, sits in the materials tab and uses its registry name for
            // both names; in Minecraft ender pearls and buckets stack to 16, water buckets to 1,
            // several live in other tabs and some names differ (iron_ingot is ingotIron).
            Item.field_150901_e.register(name, new Item().func_77655_b(name).setTextureName(name)
                .setCreativeTab(CreativeTabs.tabMaterials));
        }
    }
}
