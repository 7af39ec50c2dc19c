package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyIconResolver;
import github.com.gengyoubo.mfcl.bridge.LegacyItemRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyWorldGraphics;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Objects;

/** Runs a legacy item renderer now, against the current legacy client world and player. */
public final class LiveLegacyItemCapture {
    private LiveLegacyItemCapture() {
    }

    /** What the item's EQUIPPED_FIRST_PERSON renderer draws this frame; empty when it has none. */
    public static LegacyDynamicItems.Drawing firstPerson(ModernContentBridge content, LegacyClientData.Stack stack)
            throws Exception {
        return view(content, stack, "EQUIPPED_FIRST_PERSON");
    }

    /**
     * What the stack's IItemRenderer draws for this render type now, or for a block item without
     * one, the legacy block renderer's inventory drawing of its block; empty when it has neither.
     */
    public static LegacyDynamicItems.Drawing view(ModernContentBridge content, LegacyClientData.Stack stack,
                                                  String transform) throws Exception {
        var services = content.services();
        var data = services.items();
        // Held-item renderers read Minecraft.thePlayer, which must exist first.
        services.containers().preparePlayer();
        return data.inLegacy(() -> {
            ClassLoader loader = data.loader();
            Class<?> typeClass = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            Object type = typeClass.getField(transform).get(null);
            Object live = data.materialize(stack);
            Object renderer = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient")
                    .getMethod("getItemRenderer", loader.loadClass("net.minecraft.item.ItemStack"), typeClass)
                    .invoke(null, live, type);
            // Only an item without its own renderer needs its block, so the scan stays off the wand's per-frame path.
            String block = renderer != null ? null : content.declarations().items().stream()
                    .filter(item -> item.key().equals(stack.key()))
                    .map(LegacyContent.Item::blockKey).filter(Objects::nonNull).findFirst().orElse(null);
            if (renderer == null && block == null) return new LegacyDynamicItems.Drawing(List.of());
            try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
                if (renderer != null) new LegacyItemRendering(loader).render(type, renderer, live);
                else {
                    // As LegacyContent captured block items at start: the block's inventory form, pass 0.
                    Class<?> blocks = loader.loadClass("github.com.gengyoubo.mfcl.legacy1710.LegacyBlockRenderer");
                    blocks.getMethod("renderInventory", String.class, int.class, int.class)
                            .invoke(blocks.getConstructor().newInstance(), block, stack.metadata(), 0);
                }
                return new LegacyDynamicItems.Drawing(LegacyIconResolver.resolve(frame.primitives(), data.iconLayout()));
            }
        });
    }
}
