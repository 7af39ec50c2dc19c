package thaumcraft.common.config;

import cpw.mods.fml.client.registry.*;
import cpw.mods.fml.common.registry.*;
import net.minecraft.block.*;
import net.minecraft.block.material.*;
import net.minecraft.item.*;
import net.minecraft.world.*;
import java.util.*;
import thaumcraft.client.fx.*;
import thaumcraft.common.blocks.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: its blocks, tiles and their registry names. */
public class ConfigBlocks {
    public static Block blockTable, blockMetalDevice, blockStoneDevice, blockTube, blockJar, blockAiry, blockChestHungry,
        blockEldritchPortal, blockEldritch, blockWoodenDevice, blockCustomOre;
    public static int blockJarRI;

    /**
     * Registers only a handful of Thaumcraft's blocks and tile entities. The real mod registers
     * many more.
     */
    public static void init() {
        String[] table = new String[16];
        table[0] = "woodtable"; table[1] = "researchtable"; table[15] = "arcaneworktable";
        blockTable = add("blockTable", new BlockTC(Material.wood, false, table).tile(1, TileResearchTable.class).tile(15, TileArcaneWorkbench.class));
        blockMetalDevice = add("blockMetalDevice", new BlockTC(Material.iron, false, "crucible", "alembic").tile(0, TileCrucible.class).tile(1, TileAlembic.class));
        blockStoneDevice = add("blockStoneDevice", new BlockTC(Material.field_151576_e, true, "alchemyfurnace").tile(0, TileAlchemyFurnace.class));
        blockTube = add("blockTube", new BlockTC(Material.iron, false, "pipe", "pipe_valve").tile(0, TileTube.class).tile(1, TileTubeValve.class));
        blockTube.setBlockBounds(0.25F, 0.25F, 0.25F, 0.75F, 0.75F, 0.75F);
        blockJarRI = RenderingRegistry.getNextAvailableRenderId();
        blockJar = add("blockJar", new BlockTC(Material.glass, false, "jar_side").tile(0, TileJarFillable.class).renderType(blockJarRI));
        blockJar.setBlockBounds(0.1875F, 0, 0.1875F, 0.8125F, 0.75F, 0.8125F);
        blockAiry = add("blockAiry", new BlockTC(Material.field_151581_o, false, "blank") {
            @Override
            public void func_149734_b(World world, int x, int y, int z, Random random) {
                if (ParticleEngine.instance != null) ParticleEngine.instance.addEffect(x + random.nextDouble(), y + random.nextDouble(), z + random.nextDouble(), 0.02, 20, 0xFFFF7E);
            }
        }.tile(0, TileNode.class).renderType(-1));
        blockAiry.setBlockBounds(0.3F, 0.3F, 0.3F, 0.7F, 0.7F, 0.7F);
        blockChestHungry = add("blockChestHungry", new BlockTC.Colliding(Material.wood, false, "chesthungry").tile(0, TileChestHungry.class));
        blockEldritchPortal = add("blockPortalEldritch", new BlockTC.Colliding(Material.field_151581_o, false, "eldritch_portal").tile(0, TileEldritchPortal.class));
        blockEldritch = add("blockEldritch", new BlockTC(Material.field_151576_e, true, "eldritch_wall", "eldritch_floor").setHardness(-1));
        blockWoodenDevice = add("blockWoodenDevice", new BlockTC(Material.wood, true, "sensor").tile(0, TileSensor.class));
        blockCustomOre = add("blockCustomOre", new BlockTC(Material.field_151576_e, true, "cinnibar"));
        GameRegistry.registerTileEntity(TileResearchTable.class, "TileResearchTable");
        GameRegistry.registerTileEntity(TileArcaneWorkbench.class, "TileArcaneWorkbench");
        GameRegistry.registerTileEntity(TileCrucible.class, "TileCrucible");
        GameRegistry.registerTileEntity(TileAlembic.class, "TileAlembic");
        GameRegistry.registerTileEntity(TileAlchemyFurnace.class, "TileAlchemyFurnace");
        GameRegistry.registerTileEntity(TileTube.class, "TileTube");
        GameRegistry.registerTileEntity(TileTubeValve.class, "TileTubeValve");
        GameRegistry.registerTileEntity(TileJarFillable.class, "TileJar");
        GameRegistry.registerTileEntity(TileNode.class, "TileNode");
        GameRegistry.registerTileEntity(TileChestHungry.class, "TileChestHungry");
        GameRegistry.registerTileEntity(TileEldritchPortal.class, "TileEldritchPortal");
        GameRegistry.registerTileEntity(TileSensor.class, "TileSensor");
    }

    private static Block add(String name, Block block) {
        block.func_149663_c(name);
        return GameRegistry.registerBlock(block, ItemBlockWithMetadata.class, name);
    }
}
