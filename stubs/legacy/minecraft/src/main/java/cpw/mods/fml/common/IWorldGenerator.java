package cpw.mods.fml.common;

import java.util.*;
import net.minecraft.world.*;
import net.minecraft.world.chunk.*;

/** Stand-in for FML 1.7.10: populates a generated chunk. */
public interface IWorldGenerator {
    void generate(Random random, int chunkX, int chunkZ, World world, IChunkProvider chunkGenerator, IChunkProvider chunkProvider);
}
