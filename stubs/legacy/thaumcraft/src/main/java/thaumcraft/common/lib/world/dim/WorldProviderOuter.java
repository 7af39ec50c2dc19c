package thaumcraft.common.lib.world.dim;

import net.minecraft.world.*;
import net.minecraft.world.biome.*;
import net.minecraft.world.chunk.*;
import thaumcraft.common.lib.world.*;

/** Stand-in for Thaumcraft 4: the Outer Lands: skyless, all eldritch biome. */
public class WorldProviderOuter extends WorldProvider {
    @Override
    protected void func_76572_b() { field_76576_e = true; }

    @Override
    public IChunkProvider func_76555_c() {
        return (provider, x, z) -> MazeHandler.generateEldritch(field_76579_a, new java.util.Random(field_76579_a.getSeed() ^ (x * 341873128712L + z * 132897987541L)), x, z);
    }

    @Override public float func_76563_a(long worldTime, float partialTicks) { return 0.5F; }
    @Override public boolean func_76569_d() { return false; }

    @Override public BiomeGenBase getBiomeGenForCoords(int x, int z) { return ThaumcraftWorldGenerator.biomeEldritchLands; }
    @Override public boolean func_76567_e() { return false; }
}
