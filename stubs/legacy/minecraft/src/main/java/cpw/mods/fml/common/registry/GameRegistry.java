package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.*;
import java.util.*;
import net.minecraft.world.*;
import net.minecraft.world.chunk.*;
import net.minecraft.block.*;
import net.minecraft.item.*;
import net.minecraft.item.crafting.*;
import net.minecraft.tileentity.*;

/** Stand-in for FML 1.7.10: registers blocks, items, tiles, recipes and world generators under the active mod's id. */
public class GameRegistry {
    public static final List<Object[]> worldGenerators = new ArrayList<>();

    private static String name(String name) {
        ModContainer mod = Loader.instance().activeModContainer();
        return (mod == null ? "minecraft" : mod.getModId()) + ":" + name;
    }

    public static Block registerBlock(Block block, String name) { return registerBlock(block, ItemBlock.class, name); }

    public static Block registerBlock(Block block, Class<? extends ItemBlock> itemClass, String name) {
        Block.field_149771_c.register(name(name), block);
        if (itemClass != null) {
            try {
                Item.field_150901_e.register(name(name), itemClass.getConstructor(Block.class).newInstance(block));
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot make the item for block " + name, failure);
            }
        }
        return block;
    }

    public static Item registerItem(Item item, String name) { Item.field_150901_e.register(name(name), item); return item; }

    public static void registerTileEntity(Class<? extends TileEntity> type, String id) { TileEntity.addMapping(type, id); }
    public static void addRecipe(ItemStack output, Object... spec) { CraftingManager.func_77594_a().addRecipe(output, spec); }
    public static void addShapelessRecipe(ItemStack output, Object... items) { CraftingManager.func_77594_a().addShapelessRecipe(output, items); }
    public static void addSmelting(ItemStack input, ItemStack output, float xp) { FurnaceRecipes.func_77602_a().addSmelting(input, output, xp); }
    /**
     * A generator registered twice runs twice per chunk; FML keeps a set, so a repeat only
     * replaces its weight.
     */
    public static void registerWorldGenerator(IWorldGenerator generator, int weight) { worldGenerators.add(new Object[] { generator, weight }); }

    public static void generateWorld(int chunkX, int chunkZ, World world, IChunkProvider generator, IChunkProvider provider) {
        long seed = world.getSeed();
        Random seeds = new Random(seed);
        long xSeed = seeds.nextLong() >> 3, zSeed = seeds.nextLong() >> 3;
        List<Object[]> sorted = new ArrayList<>(worldGenerators);
        sorted.sort((a, b) -> Integer.compare((Integer) a[1], (Integer) b[1]));
        for (Object[] entry : sorted) {
            Random random = new Random(xSeed * chunkX + zSeed * chunkZ ^ seed);
            ((IWorldGenerator) entry[0]).generate(random, chunkX, chunkZ, world, generator, provider);
        }
    }
}
