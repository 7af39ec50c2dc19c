/*
 * Wraps an original baked block model and replaces its quads with ones baked from the legacy
 * renderer's vertex output for one block key and metadata. getModelData captures contextual layers
 * at a position and stores the baked result in the model data. geometry reads that result back;
 * when it is absent, geometry uses the isolated render, which is baked once per instance and
 * cached. Quads are grouped by render type: pass 1 goes to one type and every other pass to
 * another. getRenderTypes and getQuads serve only those groups, so the wrapped model's own quads
 * are not used by them.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.client.model.pipeline.QuadBakingVertexConsumer;

public final class LegacyBlockModel extends BakedModelWrapper<BakedModel> {
    /**
     * Key under which the per-position baked geometry travels in the model data.
     */
    private static final ModelProperty<Map<RenderType, List<BakedQuad>>> GEOMETRY = new ModelProperty<>();
    private final ModernContentBridge bridge;
    private final String key;
    private final int metadata;
    /**
     * Isolated geometry, built lazily. Two threads may both bake it, but each stores a complete
     * immutable map, so either result is usable.
     */
    private volatile Map<RenderType, List<BakedQuad>> fallback;

    public LegacyBlockModel(BakedModel original, ModernContentBridge bridge, String key, int metadata) {
        super(original);
        this.bridge = bridge;
        this.key = key;
        this.metadata = metadata;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        try {
            // When the isolated render is empty, an empty map is stored, so the block draws
            // nothing and skips contextual capture instead of falling back.
            if (bridge.blockRendering().isolated(key, metadata).isEmpty()) return data.derive()
                    .with(GEOMETRY, Map.of()).build();
            List<LegacyBlockRendering.Layer> layers = bridge.blockRendering()
                    .capture(key, metadata, bridge.renderView(level, pos));
            return data.derive().with(GEOMETRY, bake(layers)).build();
        } catch (Exception | LinkageError failure) {
            // The set is static and keyed like "key@metadata", for example "ore@3", so each pair
            // is logged once across all model instances.
            if (reported.add(key + "@" + metadata)) {
                LegacyDiagnostics.legacyFailure("block render " + key, failure);
                LogUtils.getLogger().error(
                        "MFCL contextual render failed for {}@{} at {}; using its isolated model",
                        key, metadata, pos, failure);
            }
            return data;
        }
    }

    private static final Set<String> reported = ConcurrentHashMap.newKeySet();

    private Map<RenderType, List<BakedQuad>> geometry(ModelData data) {
        Map<RenderType, List<BakedQuad>> value = data.get(GEOMETRY);
        if (value != null) return value;
        value = fallback;
        if (value == null) fallback = value = bake(bridge.blockRendering().isolated(key, metadata));
        return value;
    }

    private Map<RenderType, List<BakedQuad>> bake(List<LegacyBlockRendering.Layer> layers) {
        Map<RenderType, List<BakedQuad>> result = new LinkedHashMap<>();
        // Every sprite is looked up in the atlas named by InventoryMenu.f_39692_.
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_);
        for (LegacyBlockRendering.Layer layer : layers) {
            List<BakedQuad> quads = new ArrayList<>();
            QuadBakingVertexConsumer consumer = new QuadBakingVertexConsumer(quads::add);
            // No tint index, no shading and no ambient occlusion, consistent with m_7541_ and
            // useAmbientOcclusion returning false below.
            consumer.setTintIndex(-1);
            consumer.setShade(false);
            consumer.setHasAmbientOcclusion(false);
            for (LegacyVertexStream.Primitive primitive : layer.geometry()) {
                // The legacy texture name is mapped through the pack before parsing, and the
                // sprite stays set for all of this primitive's quads.
                TextureAtlasSprite sprite = atlas.apply(ResourceLocation.parse(
                        bridge.pack().worldTexture(primitive.texture())));
                consumer.setSprite(sprite);
                List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
                // LegacyWorldRenderer.quads turns the primitive mode and vertex count into index
                // groups, and each group becomes one quad.
                for (int[] indices : LegacyWorldRenderer.quads(primitive.mode(), vertices.size())) {
                    LegacyVertexStream.Vertex first = vertices.get(indices[0]);
                    LegacyVertexStream.Vertex second = vertices.get(indices[1]);
                    LegacyVertexStream.Vertex third = vertices.get(indices[2]);
                    double ax = second.x() - first.x();
                    double ay = second.y() - first.y();
                    double az = second.z() - first.z();
                    double bx = third.x() - first.x();
                    double by = third.y() - first.y();
                    double bz = third.z() - first.z();
                    // The face comes from the cross product of two edges leaving the first vertex.
                    // For vertices (0,0,0), (1,0,0) and (0,1,0) the edges are (1,0,0) and (0,1,0),
                    // giving (0,0,1).
                    Direction face = Direction.m_122372_(
                            (float) (ay * bz - az * by),
                            (float) (az * bx - ax * bz),
                            (float) (ax * by - ay * bx));
                    consumer.setDirection(face);
                    for (int index : indices) {
                        LegacyVertexStream.Vertex v = vertices.get(index);
                        int color = v.argb();
                        // ARGB is unpacked as red from bits 16-23, green from 8-15 and blue from
                        // 0-7, with alpha taken by unsigned shift, so 0x80FF0000 gives 255, 0, 0,
                        // 128. UVs are scaled by 16 first, so a legacy u of 0.5 becomes 8, and
                        // every vertex takes the face normal.
                        consumer.m_5483_(v.x(), v.y(), v.z())
                                .m_6122_(color >> 16 & 0xff, color >> 8 & 0xff,
                                        color & 0xff, color >>> 24)
                                .m_7421_(sprite.m_118367_(v.u() * 16.0F),
                                        sprite.m_118393_(v.v() * 16.0F))
                                .m_7120_(0, 0)
                                .m_5601_(face.m_122429_(), face.m_122430_(), face.m_122431_())
                                .m_5752_();
                    }
                }
            }
            // Two layers mapping to the same render type overwrite each other, so the later
            // layer's quads replace the earlier ones. LinkedHashMap keeps the first-seen order of
            // types.
            result.put(layer.pass() == 1 ? RenderType.m_110466_() : RenderType.m_110463_(),
                    List.copyOf(quads));
        }
        return Collections.unmodifiableMap(result);
    }

    public boolean m_7541_() {
        return false;
    }

    public boolean useAmbientOcclusion(BlockState state, RenderType type) {
        return false;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // The render types are exactly the keys of the geometry in use; an empty map gives an
        // empty set.
        return ChunkRenderTypeSet.of(geometry(data).keySet());
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                                    ModelData data, RenderType type) {
        // All quads are returned unculled, with no side; a request for a specific face gets
        // nothing.
        if (side != null) return List.of();
        Map<RenderType, List<BakedQuad>> geometry = geometry(data);
        // A null type concatenates every layer in map order.
        return type == null ? geometry.values().stream().flatMap(List::stream).toList()
                : geometry.getOrDefault(type, List.of());
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // Calls without context use empty model data, so they always get the isolated fallback
        // geometry.
        return getQuads(state, side, random, ModelData.EMPTY, null);
    }
}
