package net.minecraft.world.level;

import net.minecraft.core.*;
import net.minecraft.world.level.biome.*;

/** Stand-in for Minecraft 1.20.1: read access to a level. */
public interface LevelReader extends BlockAndTintGetter {
    Holder<Biome> m_204166_(BlockPos pos);
    int m_5736_();
    RegistryAccess m_9598_();
}
