package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/** Replays captured legacy primitives into host vertex buffers, as quads. */
final class LegacyWorldRenderer {
    private LegacyWorldRenderer() {
    }

    /**
     * Splits one legacy GL primitive into vertex index quads; triangles repeat their last index.
     * Points and lines give none, since host quads cannot show them.
     */
    static List<int[]> quads(int glMode, int vertexCount) {
        List<int[]> quads = new ArrayList<>();
        switch (glMode) {
            case 7 -> { for (int i = 0; i + 3 < vertexCount; i += 4) quads.add(new int[] {i, i + 1, i + 2, i + 3}); }
            case 4 -> { for (int i = 0; i + 2 < vertexCount; i += 3) quads.add(new int[] {i, i + 1, i + 2, i + 2}); }
            // Strip triangles alternate winding, so odd ones swap their first two corners.
            case 5 -> { for (int i = 0; i + 2 < vertexCount; i++)
                quads.add(i % 2 == 0 ? new int[] {i, i + 1, i + 2, i + 2} : new int[] {i + 1, i, i + 2, i + 2}); }
            case 8 -> { for (int i = 0; i + 3 < vertexCount; i += 2) quads.add(new int[] {i, i + 1, i + 3, i + 2}); }
            // Fans and polygons share their first vertex.
            case 6, 9 -> { for (int i = 1; i + 1 < vertexCount; i++) quads.add(new int[] {0, i, i + 1, i + 1}); }
            default -> { }
        }
        return quads;
    }

    /**
     * Draws primitives whose textures map, through textures, to a pack sprite id (block atlas,
     * icon-relative UVs) or to a texture path (UVs over the whole texture).
     */
    static void render(List<LegacyVertexStream.Primitive> primitives, Function<String, String> textures,
                       PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        Function<ResourceLocation, TextureAtlasSprite> atlas = minecraft.m_91258_(InventoryMenu.f_39692_);
        PoseStack.Pose last = pose.m_85850_();
        for (LegacyVertexStream.Primitive primitive : primitives) {
            String texture = textures.apply(primitive.texture());
            TextureAtlasSprite sprite = null;
            ResourceLocation location;
            if (texture.equals(LegacyVertexStream.PLAYER_SKIN) && minecraft.f_91074_ != null) {
                location = minecraft.f_91074_.m_108560_();
            } else if (texture.contains("textures/")) {
                location = ResourceLocation.parse(texture);
            } else {
                sprite = atlas.apply(ResourceLocation.parse(texture));
                location = InventoryMenu.f_39692_;
            }
            VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(location));
            // Legacy lightmap values pack block and sky light as the host does.
            int light = primitive.state().brightness() >= 0 ? primitive.state().brightness() : packedLight;
            List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
            for (int[] quad : quads(primitive.mode(), vertices.size())) {
                float[] normal = normal(vertices.get(quad[0]), vertices.get(quad[1]), vertices.get(quad[2]));
                for (int index : quad) {
                    LegacyVertexStream.Vertex v = vertices.get(index);
                    int color = v.argb();
                    float u = sprite == null ? (float) v.u() : sprite.m_118367_(v.u() * 16.0);
                    float w = sprite == null ? (float) v.v() : sprite.m_118393_(v.v() * 16.0);
                    out.m_252986_(last.m_252922_(), (float) v.x(), (float) v.y(), (float) v.z())
                            .m_6122_(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, color >>> 24)
                            .m_7421_(u, w)
                            .m_86008_(packedOverlay)
                            .m_85969_(light)
                            .m_252939_(last.m_252943_(), normal[0], normal[1], normal[2])
                            .m_5752_();
                }
            }
        }
    }

    /** Unit normal of the first two edges; degenerate faces point up. */
    private static float[] normal(LegacyVertexStream.Vertex a, LegacyVertexStream.Vertex b, LegacyVertexStream.Vertex c) {
        double ax = b.x() - a.x(), ay = b.y() - a.y(), az = b.z() - a.z();
        double bx = c.x() - a.x(), by = c.y() - a.y(), bz = c.z() - a.z();
        double nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        return length == 0 ? new float[] {0, 1, 0}
                : new float[] {(float) (nx / length), (float) (ny / length), (float) (nz / length)};
    }
}
