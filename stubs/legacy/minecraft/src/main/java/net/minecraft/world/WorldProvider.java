package net.minecraft.world;

import net.minecraft.world.biome.*;
import net.minecraft.world.chunk.*;

/** Stand-in for Minecraft 1.7.10: what kind of world a dimension is. */
public class WorldProvider {
    public World field_76579_a;
    public int field_76574_g;
    public boolean field_76576_e;

    public final void func_76558_a(World world) { field_76579_a = world; func_76572_b(); }

    protected void func_76572_b() { }

    public IChunkProvider func_76555_c() { return (provider, x, z) -> { }; }

    public float func_76563_a(long worldTime, float partialTicks) {
        float f = ((int) (worldTime % 24000L) + partialTicks) / 24000.0F - 0.25F;
        if (f < 0) f++;
        if (f > 1) f--;
        float g = f;
        f = 1.0F - (float) ((Math.cos(f * Math.PI) + 1.0) / 2.0);
        return g + (f - g) / 3.0F;
    }

    /**
     * Always gives plains in this stub, unlike Forge's Minecraft, which looks up the biome stored
     * at those coordinates.
     */
    public BiomeGenBase getBiomeGenForCoords(int x, int z) { return BiomeGenBase.plains; }
    public boolean func_76569_d() { return true; }
    public boolean func_76567_e() { return true; }
}
