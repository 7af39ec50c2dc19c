package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.content.HostBiomeQueries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** Biome ids of the client level, for render views that only hold a chunk region. */
public final class ClientBiomeQueries {
    private ClientBiomeQueries() {
    }

    public static String key(BlockPos pos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) throw new IllegalStateException("No client level to read the biome at " + pos);
        return HostBiomeQueries.key(level, pos);
    }
}
