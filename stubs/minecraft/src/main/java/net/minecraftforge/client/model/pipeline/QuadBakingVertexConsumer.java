package net.minecraftforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.*;
import java.util.function.*;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.core.*;

/** Stand-in for Forge's quad baker: every fourth finished vertex emits a BakedQuad. */
public class QuadBakingVertexConsumer implements VertexConsumer {
    private static final int STRIDE = 8;
    private final Consumer<BakedQuad> quadConsumer;
    private int[] data = new int[STRIDE * 4];
    private int vertex;
    private int tintIndex = -1;
    private boolean shade = true;
    private boolean ambientOcclusion = true;
    private TextureAtlasSprite sprite;
    private Direction direction = Direction.UP;
    public QuadBakingVertexConsumer(Consumer<BakedQuad> quadConsumer) { this.quadConsumer = quadConsumer; }
    public void setTintIndex(int tintIndex) { this.tintIndex = tintIndex; }
    public void setShade(boolean shade) { this.shade = shade; }
    public void setHasAmbientOcclusion(boolean ao) { this.ambientOcclusion = ao; }
    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    public void setDirection(Direction direction) { this.direction = direction; }
    private int at(int element) { return vertex * STRIDE + element; }
    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        data[at(0)] = Float.floatToRawIntBits((float) x);
        data[at(1)] = Float.floatToRawIntBits((float) y);
        data[at(2)] = Float.floatToRawIntBits((float) z);
        return this;
    }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { data[at(3)] = a << 24 | b << 16 | g << 8 | r; return this; }
    @Override public VertexConsumer m_7421_(float u, float v) {
        data[at(4)] = Float.floatToRawIntBits(u);
        data[at(5)] = Float.floatToRawIntBits(v);
        return this;
    }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { data[at(6)] = u | v << 16; return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        data[at(7)] = ((int) (x * 127.0F) & 0xFF) | ((int) (y * 127.0F) & 0xFF) << 8 | ((int) (z * 127.0F) & 0xFF) << 16;
        return this;
    }
    @Override public void m_5752_() {
        if (++vertex < 4) return;
        // The ambient occlusion flag set above never reaches the quad, unlike Forge, which passes
        // it to BakedQuad.
        quadConsumer.accept(new BakedQuad(data, tintIndex, direction, sprite, shade));
        data = new int[STRIDE * 4];
        vertex = 0;
    }
}
