package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

/** Draws what a legacy TileEntitySpecialRenderer draws, and replays other captured legacy geometry. */
public class LegacyBlockEntityRenderer implements BlockEntityRenderer<LegacyBlockEntity> {
    /** Each failing block is logged once, not once per frame. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private final ModernContentBridge bridge;

    public LegacyBlockEntityRenderer(ModernContentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void m_6922_(LegacyBlockEntity tile, float partialTick, PoseStack pose, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        HostWorldAccess.Block block = bridge.legacyBlock(tile.m_58900_());
        // Tiles without a special renderer are drawn by their block model alone.
        if (!bridge.blockRendering().hasTileRenderer(block.legacyKey(), block.metadata())) return;
        try {
            render(bridge.blockRendering().tiles().capture(tile.legacy(), partialTick),
                    pose, buffers, packedLight, packedOverlay);
        } catch (Exception | LinkageError failure) {
            if (REPORTED.add(block.legacyKey())) {
                LegacyDiagnostics.legacyFailure("tile render " + block.legacyKey(), failure);
                LogUtils.getLogger().error("MFCL tile renderer failed for {}@{} at {}",
                        block.legacyKey(), block.metadata(), tile.m_58899_(), failure);
            }
        }
    }

    /** Replays primitives as captured live: icons by name, other textures by legacy path. */
    public void render(List<LegacyVertexStream.Primitive> primitives, PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        var pack = bridge.pack();
        // Legacy draws with no icon name nothing, as LegacyBlockRendering refuses them for blocks.
        primitives = primitives.stream().filter(p -> !p.texture().startsWith("MISSING_ICON_")).toList();
        LegacyWorldRenderer.render(primitives, texture -> texture.equals(LegacyVertexStream.PLAYER_SKIN) ? texture
                        : texture.contains("textures/") ? pack.worldResource(texture) : pack.worldTexture(texture),
                pose, buffers, packedLight, packedOverlay);
    }
}
