package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.*;
import net.minecraft.client.renderer.*;
import net.minecraft.world.level.block.entity.*;

/** Stand-in for Minecraft 1.20.1's block entity renderer. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    /**
     * Minecraft's interface also has culling and view-distance defaults.
     */
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);
}
