package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.*;

/** Stand-in for Minecraft 1.20.1's block entity renderer factory. */
@FunctionalInterface public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);
    /**
     * Minecraft's context also holds models, font and renderers.
     */
    class Context {
        public final BlockEntityRenderDispatcher dispatcher;
        public Context(BlockEntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }
    }
}
