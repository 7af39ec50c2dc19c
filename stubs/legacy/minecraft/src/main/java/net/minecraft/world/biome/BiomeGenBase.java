package net.minecraft.world.biome;

import net.minecraft.block.*;
import net.minecraft.init.*;

/** Stand-in for Minecraft 1.7.10: a biome with id, name, colours, climate and surface blocks. */
public class BiomeGenBase {
    private static final BiomeGenBase[] biomeList = new BiomeGenBase[256];
    public static final BiomeGenBase ocean = vanilla(0, "Ocean", 0.5F, 0.5F), plains = vanilla(1, "Plains", 0.8F, 0.4F),
        desert = vanilla(2, "Desert", 2.0F, 0.0F), extremeHills = vanilla(3, "Extreme Hills", 0.2F, 0.3F),
        forest = vanilla(4, "Forest", 0.7F, 0.8F), taiga = vanilla(5, "Taiga", 0.25F, 0.8F), swampland = vanilla(6, "Swampland", 0.8F, 0.9F),
        river = vanilla(7, "River", 0.5F, 0.5F), hell = vanilla(8, "Hell", 2.0F, 0.0F), sky = vanilla(9, "Sky", 0.5F, 0.5F),
        icePlains = vanilla(12, "Ice Plains", 0.0F, 0.5F), mushroomIsland = vanilla(14, "MushroomIsland", 0.9F, 1.0F),
        beach = vanilla(16, "Beach", 0.8F, 0.4F), jungle = vanilla(21, "Jungle", 0.95F, 0.9F), deepOcean = vanilla(24, "Deep Ocean", 0.5F, 0.5F),
        birchForest = vanilla(27, "Birch Forest", 0.6F, 0.6F), roofedForest = vanilla(29, "Roofed Forest", 0.7F, 0.8F),
        savanna = vanilla(35, "Savanna", 1.2F, 0.0F), mesa = vanilla(37, "Mesa", 2.0F, 0.0F);

    public final int field_76756_M;
    public String field_76791_y;
    public int color = 0x8DB360, field_76759_H = 0xFFFFFF;
    public float field_76750_F = 0.5F, field_76751_G = 0.5F;
    public Block topBlock = Blocks.grass, fillerBlock = Blocks.dirt;

    public BiomeGenBase(int id) {
        field_76756_M = id;
        if (biomeList[id] != null) throw new IllegalArgumentException("Biome id " + id + " is already taken by " + biomeList[id].field_76791_y);
        biomeList[id] = this;
    }

    private static BiomeGenBase vanilla(int id, String name, float temperature, float rainfall) {
        return new BiomeGenBase(id).setBiomeName(name).setTemperatureRainfall(temperature, rainfall);
    }

    public static BiomeGenBase func_150568_d(int id) { return id >= 0 && id < 256 ? biomeList[id] : null; }

    public BiomeGenBase setBiomeName(String name) { field_76791_y = name; return this; }
    public BiomeGenBase setColor(int value) { color = value; return this; }
    public BiomeGenBase setTemperatureRainfall(float t, float r) { field_76750_F = t; field_76751_G = r; return this; }
    public boolean func_76746_c() { return field_76750_F < 0.15F; }
    public boolean func_76738_d() { return !func_76746_c() && field_76751_G > 0; }

    /**
     * Works out the colour from the clamped temperature and rainfall and ignores x, y and z in
     * this stub. Minecraft instead reads the grass colour map with the biome's temperature at that
     * position.
     */
    public int func_150558_b(int x, int y, int z) {
        float t = Math.max(0, Math.min(1, field_76750_F)), r = Math.max(0, Math.min(1, field_76751_G)) * t;
        return (int) (0x40 + 0x50 * (1 - r)) << 16 | (int) (0x90 + 0x40 * t) << 8 | 0x40;
    }

    public int func_150571_c(int x, int y, int z) { return func_150558_b(x, y, z) & 0xE0FFE0; }
}
