package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/** Adds a mirrored item's legacy tooltip lines (addInformation and legacy tooltip handlers) under its host name. */
final class LegacyItemTooltips {
    /** Keys whose tooltip failed once; they are logged once and then skipped. */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    private LegacyItemTooltips() {
    }

    static void install(ModernContentBridge bridge) {
        MinecraftForge.EVENT_BUS.addListener((ItemTooltipEvent event) -> append(bridge, event));
    }

    private static void append(ModernContentBridge bridge, ItemTooltipEvent event) {
        LegacyClientData.Stack legacy;
        try {
            legacy = event.getItemStack().m_41619_() ? null : bridge.renderSnapshot(event.getItemStack());
        } catch (Exception unmapped) {
            return;
        }
        if (legacy == null || FAILED.contains(legacy.key())) return;
        try {
            List<String> lines = bridge.services().items().inLegacy(() ->
                lines(bridge.services(), legacy, event.getFlags().m_7050_()));
            List<Component> tooltip = event.getToolTip();
            int at = Math.min(1, tooltip.size());
            for (String line : lines) tooltip.add(at++, Component.m_237113_(line));
        } catch (Exception | LinkageError failure) {
            if (FAILED.add(legacy.key()))
                LogUtils.getLogger().error("MFCL original tooltip failed for {}", legacy.key(), failure);
        }
    }

    /**
     * Legacy ItemStack.getTooltip for the client player, which runs addInformation and posts the
     * legacy tooltip event as 1.7.10 did. Its first line is the name the host already shows.
     */
    private static List<String> lines(LegacyServices services, LegacyClientData.Stack legacy, boolean advanced)
            throws Exception {
        ClassLoader loader = services.loader();
        services.containers().preparePlayer();
        Class<?> minecraft = loader.loadClass("net.minecraft.client.Minecraft");
        Object player = minecraft.getField("field_71439_g").get(minecraft.getMethod("func_71410_x").invoke(null));
        Object stack = services.items().materialize(legacy);
        List<?> lines = (List<?>) loader.loadClass("net.minecraft.item.ItemStack")
            .getMethod("func_82840_a", loader.loadClass("net.minecraft.entity.player.EntityPlayer"), boolean.class)
            .invoke(stack, player, advanced);
        return lines.stream().skip(1).map(String::valueOf).toList();
    }
}
