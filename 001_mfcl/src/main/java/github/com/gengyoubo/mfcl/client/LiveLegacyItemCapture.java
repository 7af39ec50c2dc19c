package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyIconResolver;
import github.com.gengyoubo.mfcl.bridge.LegacyItemRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyWorldGraphics;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;

/** Runs a legacy first-person item renderer now, against the current legacy client world and player. */
public final class LiveLegacyItemCapture {
    private LiveLegacyItemCapture() {
    }

    /** What the item's EQUIPPED_FIRST_PERSON renderer draws this frame; empty when it has none. */
    public static LegacyDynamicItems.Drawing firstPerson(ModernContentBridge content, LegacyClientData.Stack stack)
            throws Exception {
        var services = content.services();
        var data = services.items();
        // Held-item renderers read Minecraft.thePlayer, which must exist first.
        services.containers().preparePlayer();
        return data.inLegacy(() -> {
            ClassLoader loader = data.loader();
            Class<?> typeClass = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            Object type = typeClass.getField("EQUIPPED_FIRST_PERSON").get(null);
            Object live = data.materialize(stack);
            Object renderer = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient")
                    .getMethod("getItemRenderer", loader.loadClass("net.minecraft.item.ItemStack"), typeClass)
                    .invoke(null, live, type);
            if (renderer == null) return new LegacyDynamicItems.Drawing(List.of());
            try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
                new LegacyItemRendering(loader).render(type, renderer, live);
                return new LegacyDynamicItems.Drawing(LegacyIconResolver.resolve(frame.primitives(), data.iconLayout()));
            }
        });
    }
}
