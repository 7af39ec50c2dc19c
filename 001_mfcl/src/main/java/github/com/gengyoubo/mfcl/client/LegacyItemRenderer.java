package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a custom legacy item from the geometry its IItemRenderer drew at content capture, or from
 * a live capture when a dynamic renderer claims the item for that view or nothing was stored for its tag.
 */
public class LegacyItemRenderer extends BlockEntityWithoutLevelRenderer {
    private final ModernContentBridge bridge;
    private final String itemKey;
    private boolean reported;

    public LegacyItemRenderer(ModernContentBridge bridge, String itemKey) {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.bridge = bridge;
        this.itemKey = itemKey;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                          int packedLight, int packedOverlay) {
        try {
            LegacyClientData.Stack legacy = bridge.renderSnapshot(stack);
            if (legacy == null) return;
            String transform = transform(context);
            var pack = bridge.pack();
            var dynamic = bridge.services().dynamicItems();
            Optional<LegacyDynamicItems.Drawing> live = dynamic.capture(legacy, transform);
            // A dynamic renderer that claims this view and declines (an unmapped target) draws nothing.
            if (live.isEmpty() && dynamic.supports(legacy.key(), transform)) return;
            List<LegacyVertexStream.Primitive> primitives = live.isPresent() ? null : stored(legacy, transform);
            Function<String, String> textures;
            if (primitives == null) {
                // Nothing was stored for this tag (a crafted or charged wand), so the stack's own
                // legacy renderer draws it now.
                primitives = live.isPresent() ? live.get().primitives()
                        : LiveLegacyItemCapture.view(bridge, legacy, transform).primitives();
                // Live drawings name icons and legacy paths, as LegacyBlockEntityRenderer replays them.
                textures = texture -> texture.equals(LegacyVertexStream.PLAYER_SKIN) ? texture
                        : texture.contains("textures/") ? pack.worldResource(texture) : pack.worldTexture(texture);
            } else {
                // Stored geometry already names pack sprites and pack texture paths.
                textures = Function.identity();
            }
            if (primitives.isEmpty()) return;
            pose.m_85836_();
            fit(primitives, pose);
            LegacyWorldRenderer.render(primitives, textures, pose, buffers, packedLight, packedOverlay);
            pose.m_85849_();
        } catch (Exception | LinkageError failure) {
            if (!reported) {
                reported = true;
                LegacyDiagnostics.legacyFailure("item render " + itemKey, failure);
                LogUtils.getLogger().error("MFCL item renderer failed for {}", itemKey, failure);
            }
        }
    }

    /** The render-type pass for this view, then the inventory pass, for the stack's own tag; null when neither was stored. */
    private List<LegacyVertexStream.Primitive> stored(LegacyClientData.Stack legacy, String transform) {
        var pack = bridge.pack();
        String tagged = LegacyContent.geometryKey(legacy.key(), legacy.metadata(), legacy.tag());
        return pack.contextGeometry().getOrDefault(transform + "|" + tagged, pack.geometry().get(tagged));
    }

    /** The 1.7.10 IItemRenderer render type that draws this host view. */
    private static String transform(ItemDisplayContext context) {
        return switch (context) {
            case GUI -> "INVENTORY";
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> "EQUIPPED_FIRST_PERSON";
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, HEAD -> "EQUIPPED";
            default -> "ENTITY";
        };
    }

    /**
     * Legacy renderers draw in their own GL space, so the drawing is centred in the host's unit
     * item cube and scaled to fill it without distortion.
     */
    private static void fit(List<LegacyVertexStream.Primitive> primitives, PoseStack pose) {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (var primitive : primitives) for (var v : primitive.vertices()) {
            double[] p = {v.x(), v.y(), v.z()};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], p[i]); max[i] = Math.max(max[i], p[i]); }
        }
        double extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        if (extent <= 0) return;
        pose.m_85837_(0.5, 0.5, 0.5);
        float scale = (float) (1.0 / extent);
        pose.m_85841_(scale, scale, scale);
        pose.m_85837_(-(min[0] + max[0]) / 2, -(min[1] + max[1]) / 2, -(min[2] + max[2]) / 2);
    }
}
