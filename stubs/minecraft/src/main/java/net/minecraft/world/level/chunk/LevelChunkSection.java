package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: one 16-high section of a chunk, counting non-air blocks. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.f_50016_.m_49966_());
    private int nonEmpty;
    public BlockState m_62982_(int x, int y, int z) { return states.m_63087_(x, y, z); }
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = states.m_63091_(x, y, z, state);
        // Only non-air blocks are counted; Minecraft also counts randomly ticking blocks and
        // fluids here.
        nonEmpty += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }
    public void fillLayer(int y, BlockState state) {
        for (int x = 0; x < 16; x++) { for (int z = 0; z < 16; z++) { m_62986_(x, y, z, state); } }
    }
    public boolean m_188008_() { return nonEmpty == 0; }
    public PalettedContainer<BlockState> m_63019_() { return states; }
}
