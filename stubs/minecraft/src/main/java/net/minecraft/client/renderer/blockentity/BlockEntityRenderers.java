package net.minecraft.client.renderer.blockentity;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.world.level.block.entity.*;

/** Stand-in for Minecraft 1.20.1's registered block entity renderer factories. */
public final class BlockEntityRenderers {
    static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    private BlockEntityRenderers() {}
    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }
}
