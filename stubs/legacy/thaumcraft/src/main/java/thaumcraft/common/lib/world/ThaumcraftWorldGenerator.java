package thaumcraft.common.lib.world;

import cpw.mods.fml.common.*;
import java.util.*;
import net.minecraft.init.*;
import net.minecraft.world.*;
import net.minecraft.world.biome.*;
import net.minecraft.world.chunk.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.config.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: its biomes, and per-chunk generation (ore and nodes; the labyrinth in the Outer Lands). */
public class ThaumcraftWorldGenerator implements IWorldGenerator {
    public static class BiomeTC extends BiomeGenBase {
        private final int tint;

        /**
         * In this stub these biomes only fix their grass and foliage tint, while Thaumcraft's own
         * biomes also decorate and populate themselves.
         */
        public BiomeTC(int id, int tint) { super(id); this.tint = tint; }

        @Override public int func_150558_b(int x, int y, int z) { return tint; }
        @Override public int func_150571_c(int x, int y, int z) { return tint; }
    }

    public static BiomeGenBase biomeTaint, biomeMagicalForest, biomeEerie, biomeEldritchLands;

    public static void initialize() {
        biomeTaint = new BiomeTC(Config.biomeTaintID, 0x6D4189).setBiomeName("Tainted Land").setColor(0x6D4189).setTemperatureRainfall(0.8F, 0.8F);
        biomeMagicalForest = new BiomeTC(Config.biomeMagicalForestID, 0x5BCA88).setBiomeName("Magical Forest").setColor(0x5BCA88).setTemperatureRainfall(0.7F, 0.6F);
        biomeEerie = new BiomeGenBase(Config.biomeEerieID).setBiomeName("Eerie").setColor(0x404040).setTemperatureRainfall(0.5F, 0.5F);
        biomeEldritchLands = new BiomeGenBase(Config.biomeEldritchID).setBiomeName("Eldritch").setColor(0x100020).setTemperatureRainfall(0.8F, 0.0F);
        biomeEldritchLands.topBlock = biomeEldritchLands.fillerBlock = ConfigBlocks.blockEldritch;
    }

    @Override
    public void generate(Random random, int chunkX, int chunkZ, World world, IChunkProvider chunkGenerator, IChunkProvider chunkProvider) {
        if ((world.field_73011_w == null ? 0 : world.field_73011_w.field_76574_g) != 0) return;
        // Only ore metadata 0 is placed here, at most four per chunk, while Thaumcraft's generator
        // also places its other ores, its trees and its structures.
        for (int i = 0; i < 4; i++) {
            int x = chunkX * 16 + random.nextInt(16), y = 5 + random.nextInt(55), z = chunkZ * 16 + random.nextInt(16);
            if (world.func_147439_a(x, y, z) == Blocks.stone) world.func_147465_d(x, y, z, ConfigBlocks.blockCustomOre, 0, 2);
        }
        if (random.nextInt(50) == 0) {
            int x = chunkX * 16 + random.nextInt(16), z = chunkZ * 16 + random.nextInt(16), y = world.func_72976_f(x, z) + 3;
            if (y > 3 && world.func_147437_c(x, y, z) && world.func_147465_d(x, y, z, ConfigBlocks.blockAiry, 0, 2) && world.func_147438_o(x, y, z) instanceof TileNode node) {
                Aspect[] primals = { Aspect.AIR, Aspect.EARTH, Aspect.FIRE, Aspect.WATER, Aspect.ORDER, Aspect.ENTROPY };
                AspectList aspects = new AspectList();
                for (int n = 0; n < 2; n++) aspects.add(primals[random.nextInt(primals.length)], 5 + random.nextInt(11));
                node.setAspects(aspects);
            }
        }
    }
}
