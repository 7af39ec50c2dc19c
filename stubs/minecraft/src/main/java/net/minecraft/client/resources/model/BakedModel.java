package net.minecraft.client.resources.model;

import java.util.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.core.*;
import net.minecraft.util.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraftforge.client.*;
import net.minecraftforge.client.model.data.*;

/** Stand-in for Minecraft 1.20.1's baked model, with Forge's context-aware defaults. */
public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    boolean m_7541_();
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) { return modelData; }
    /**
     * Always solid here; Forge's default asks ItemBlockRenderTypes for the state's layers.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return ChunkRenderTypeSet.of(List.of(RenderType.m_110451_()));
    }
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return m_213637_(state, side, rand);
    }
    default boolean useAmbientOcclusion(BlockState state, RenderType renderType) { return m_7541_(); }
}
