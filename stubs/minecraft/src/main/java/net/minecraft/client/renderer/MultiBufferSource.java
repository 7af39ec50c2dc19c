package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;
import java.util.*;

/** Stand-in for Minecraft 1.20.1's buffer source: one vertex sink per render type. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
    class BufferSource implements MultiBufferSource {
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices, List<String> labels) {}
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        public final List<Batch> drawn = new ArrayList<>();
        @Override public VertexConsumer m_6299_(RenderType type) { return open.computeIfAbsent(type, key -> new BufferBuilder()); }
        /**
         * Nothing is drawn; each open buffer is recorded in drawn, in first-use order.
         */
        public void m_109911_() {
            open.forEach((type, buffer) -> drawn.add(new Batch(type, List.copyOf(buffer.vertices), List.copyOf(buffer.labels))));
            open.clear();
        }
    }
}
