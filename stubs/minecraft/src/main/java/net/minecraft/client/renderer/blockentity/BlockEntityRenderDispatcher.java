package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.*;
import java.util.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.world.level.block.entity.*;

/** Stand-in for Minecraft 1.20.1's block entity render dispatcher: renderers built from the registered factories. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    public void m_6213_() {
        renderers.clear();
        // The context holds only the dispatcher; Minecraft's also holds models and font.
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(this);
        BlockEntityRenderers.PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_173570_(context)));
    }
}
