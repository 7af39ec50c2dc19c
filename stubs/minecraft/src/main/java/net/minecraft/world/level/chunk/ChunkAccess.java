package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: a 16-wide column of sections plus its block entities. */
public abstract class ChunkAccess {
    protected final ChunkPos f_187604_;
    protected final LevelChunkSection[] f_187602_;
    private final int minSection;
    protected final Map<BlockPos, BlockEntity> f_187610_ = new LinkedHashMap<>();
    private boolean unsaved;
    private final Holder<Biome>[] biomes;
    private final int minQuartY;
    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        this.f_187604_ = pos;
        this.minSection = minY >> 4;
        this.f_187602_ = new LevelChunkSection[height >> 4];
        for (int i = 0; i < f_187602_.length; i++) { f_187602_[i] = new LevelChunkSection(); }
        minQuartY = minY >> 2;
        @SuppressWarnings("unchecked") Holder<Biome>[] cells = new Holder[16 * (height >> 2)];
        // Every cell is null until m_183442_ fills it, whereas Minecraft's chunk sections start
        // with a default biome.
        biomes = cells;
    }
    private int cell(int qx, int qy, int qz) {
        int y = Math.max(0, Math.min(biomes.length / 16 - 1, qy - minQuartY));
        return (y * 4 + (qz & 3)) * 4 + (qx & 3);
    }
    public Holder<Biome> m_203495_(int qx, int qy, int qz) { return biomes[cell(qx, qy, qz)]; }
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
        int baseX = f_187604_.f_45578_ << 2;
        int baseZ = f_187604_.f_45579_ << 2;
        for (int y = 0; y < biomes.length / 16; y++) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    biomes[(y * 4 + z) * 4 + x] = resolver.m_203407_(baseX + x, minQuartY + y, baseZ + z, sampler);
                }
            }
        }
    }
    public ChunkPos m_7697_() { return f_187604_; }
    public LevelChunkSection[] m_7103_() { return f_187602_; }
    public int m_151568_(int index) { return index + minSection; }
    private LevelChunkSection section(int y) {
        int index = (y >> 4) - minSection;
        return index >= 0 && index < f_187602_.length ? f_187602_[index] : null;
    }
    public BlockState m_8055_(BlockPos pos) {
        LevelChunkSection section = section(pos.m_123342_());
        return section == null ? Blocks.f_50016_.m_49966_() : section.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        LevelChunkSection section = section(pos.m_123342_());
        if (section == null) { return null; }
        // Marks the chunk unsaved and returns the old state even when it equals the new one;
        // Minecraft's LevelChunk returns null in that case.
        unsaved = true;
        return section.m_62986_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
    }
    public Map<BlockPos, BlockEntity> m_62954_() { return f_187610_; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    public boolean m_6344_() { return unsaved; }
}
