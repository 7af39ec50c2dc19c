package net.minecraftforge.client;

import java.util.*;
import net.minecraft.item.*;

/** Stand-in for Forge 1.7.10: registered item renderers and the current block render pass. */
public class MinecraftForgeClient {
    private static final Map<Item, IItemRenderer> customItemRenderers = new IdentityHashMap<>();

    public static void registerItemRenderer(Item item, IItemRenderer renderer) { customItemRenderers.put(item, renderer); }

    public static IItemRenderer getItemRenderer(ItemStack stack, IItemRenderer.ItemRenderType type) {
        // A null stack gives null in this stub, while Forge's method reads the stack's item with
        // no null check.
        IItemRenderer renderer = stack == null ? null : customItemRenderers.get(stack.func_77973_b());
        return renderer != null && renderer.handleRenderType(stack, type) ? renderer : null;
    }

    public static int getRenderPass() { return ForgeHooksClient.renderPass; }
}
