package github.com.gengyoubo.mfcl.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/** Reads and writes the host biome of a legacy column as a biome id string ("minecraft:plains"). */
public final class HostBiomeQueries {
    private HostBiomeQueries() {
    }

    /** A legacy column has one biome, so it is read at sea level, where 1.7.10 terrain lives. */
    public static String key(LevelReader level, int x, int z) {
        return key(level, new BlockPos(x, level.m_5736_(), z));
    }

    public static String key(LevelReader level, BlockPos pos) {
        Holder<Biome> biome = level.m_204166_(pos);
        // A biome built in code has no registry key; it cannot be named to the legacy side.
        return biome.m_203543_().orElseThrow(() -> new IllegalStateException(
            "Unregistered host biome at " + pos)).m_135782_().toString();
    }

    /**
     * Replaces the biome of the whole column (every 4x4x4 biome cell over the chunk height that
     * holds x,z), marks the chunk for saving and resends its biomes to the players watching it.
     */
    public static void set(ServerLevel level, int x, int z, String key) {
        ResourceKey<Biome> id = ResourceKey.m_135785_(Registries.f_256952_, ResourceLocation.parse(key));
        Holder<Biome> biome = level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(id);
        LevelChunk chunk = level.m_46745_(new BlockPos(x, 0, z));
        int cellX = x >> 2;
        int cellZ = z >> 2;
        // The resolver is handed quart (4-block) coordinates; every other cell keeps its biome.
        chunk.m_183442_((qx, qy, qz, sampler) -> qx == cellX && qz == cellZ
            ? biome : chunk.m_203495_(qx, qy, qz), null);
        chunk.m_8092_(true);
        level.m_7726_().f_8325_.m_274524_(List.of(chunk));
    }
}
