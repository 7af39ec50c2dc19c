package net.minecraft.world.item;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.*;

/** Stand-in for Minecraft 1.20.1: the vanilla items the stand-in world offers. */
public final class Items {
    public static final Item f_41852_ = item("air", new Item.Properties());
    public static final Item f_41905_ = block("stone", Blocks.f_50069_);
    public static final Item f_41867_ = block("grass_block", Blocks.f_50440_);
    public static final Item f_42329_ = block("dirt", Blocks.f_50493_);
    public static final Item f_42468_ = block("bedrock", Blocks.f_50752_);
    public static final Item f_42009_ = block("chest", Blocks.f_50087_);
    public static final Item f_41960_ = block("crafting_table", Blocks.f_50091_);
    public static final Item f_42155_ = block("hopper", Blocks.f_50332_);
    public static final Item f_42544_ = block("cauldron", Blocks.f_50256_);
    public static final Item f_42153_ = block("redstone_block", Blocks.f_50330_);
    public static final Item f_42398_ = item("stick", new Item.Properties());
    public static final Item f_42402_ = item("feather", new Item.Properties());
    /**
     * A plain item, without Minecraft's water-filling use.
     */
    public static final Item f_42590_ = item("glass_bottle", new Item.Properties());
    public static final Item f_42413_ = item("coal", new Item.Properties());
    public static final Item f_42417_ = item("gold_ingot", new Item.Properties());
    /**
     * The bucket items here are plain items with no fluid handling, and the filled ones carry no
     * empty-bucket crafting remainder as in Minecraft.
     */
    public static final Item f_42446_ = item("bucket", new Item.Properties().m_41487_(16));
    public static final Item f_42447_ = item("water_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_42448_ = item("lava_bucket", new Item.Properties().m_41487_(1));
    static { block("glass", BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", "glass"))); }
    private Items() {}
    private static Item block(String name, Block block) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), new BlockItem(block, new Item.Properties()));
    }
    private static Item item(String name, Item.Properties properties) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), new Item(properties));
    }
}
