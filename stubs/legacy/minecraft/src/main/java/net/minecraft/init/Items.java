package net.minecraft.init;

import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: the vanilla items this stand-in registers and their fields. */
public class Items {
    public static final Item stick = get("stick"), coal = get("coal"), diamond = get("diamond"),
        iron_ingot = get("iron_ingot"), gold_ingot = get("gold_ingot"), string = get("string"),
        feather = get("feather"), paper = get("paper"), book = get("book"), ender_pearl = get("ender_pearl"),
        glass_bottle = get("glass_bottle"), bucket = get("bucket"), water_bucket = get("water_bucket"), redstone = get("redstone");

    private static Item get(String name) { return (Item) Item.field_150901_e.func_82594_a(name); }
}
