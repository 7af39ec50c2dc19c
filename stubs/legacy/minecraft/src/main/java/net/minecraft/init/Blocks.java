package net.minecraft.init;

import net.minecraft.block.*;

/** Stand-in for Minecraft 1.7.10: the vanilla blocks this stand-in registers and their fields. */
public class Blocks {
    public static final Block air = get("air"), stone = get("stone"), grass = get("grass"), dirt = get("dirt"),
        cobblestone = get("cobblestone"), planks = get("planks"), sand = get("sand"), log = get("log"),
        leaves = get("leaves"), glass = get("glass"), water = get("water"), lava = get("lava"),
        obsidian = get("obsidian"), iron_block = get("iron_block"), gold_block = get("gold_block"),
        diamond_block = get("diamond_block"), bookshelf = get("bookshelf"), crafting_table = get("crafting_table"), cauldron = get("cauldron");

    private static Block get(String name) { return (Block) Block.field_149771_c.func_82594_a(name); }
}
