/*
 * Replays what legacy HUD handlers draw, once per host HUD frame. The listener runs after the host
 * HUD has drawn. It switches into the legacy environment, posts the legacy overlay and render-tick
 * events inside a capture frame, and keeps the recorded commands. It then draws those commands
 * with the host's GuiGraphics. The first failure sets a shared static flag, which turns the
 * feature off for the rest of the session.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Draws what legacy mods draw over the HUD, such as scan and research notifications and research
 * popups: each host HUD frame posts the legacy overlay and render-tick events under a capture and
 * replays what the legacy handlers drew.
 */
final class LegacyScanNotifications {
    /** Set after the first failure, so a broken legacy handler is logged once instead of every frame. */
    private static boolean disabled;

    private LegacyScanNotifications() {
    }

    static void install(ModernContentBridge bridge) {
        // The listener is on the Post event, so legacy drawings land on top of the host HUD for
        // the same frame.
        MinecraftForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> render(bridge, event));
    }

    private static void render(ModernContentBridge bridge, RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no world or no player there is no HUD to add to. Once disabled is set, every later
        // frame returns here at no cost.
        if (disabled || minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        // One pair of window sizes sizes the capture frame. A different pair is passed below as
        // the legacy display size, from which the legacy ScaledResolution is built.
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        List<LegacyGuiGraphics.Command> drawn;
        // Try-with-resources closes the capture frame even when a legacy handler throws.
        try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(width, height)) {
            bridge.services().items().inLegacy(() -> {
                post(bridge.services(), event.getPartialTick(), minecraft.m_91268_().m_85441_(),
                    minecraft.m_91268_().m_85442_());
                return null;
            });
            // Commands are read while the frame is still open, before close runs.
            drawn = frame.commands();
        } catch (Exception | LinkageError failure) {
            disabled = true;
            LogUtils.getLogger().error("MFCL original HUD notifications disabled", failure);
            return;
        }
        // Drawing sits outside the try, so a failure while drawing on the host is not caught here
        // and does not disable the feature.
        LegacyGuiGraphics.draw(event.getGuiGraphics(), drawn);
    }

    /**
     * RenderGameOverlayEvent.Post(ALL) on the legacy Forge bus, then RenderTickEvent(END) on the
     * FML bus, in the order a 1.7.10 frame ends.
     */
    private static void post(LegacyServices services, float partial, int displayWidth, int displayHeight)
            throws Exception {
        ClassLoader loader = services.loader();
        Class<?> minecraftType = loader.loadClass("net.minecraft.client.Minecraft");
        Object minecraft = minecraftType.getMethod("func_71410_x").invoke(null);
        // If the legacy client has no player yet, nothing is posted and the frame stays empty.
        if (minecraft == null || minecraftType.getField("field_71439_g").get(minecraft) == null) return;
        Class<?> event = loader.loadClass("cpw.mods.fml.common.eventhandler.Event");
        Class<?> overlay = loader.loadClass("net.minecraftforge.client.event.RenderGameOverlayEvent");
        Class<?> resolutionType = loader.loadClass("net.minecraft.client.gui.ScaledResolution");
        Object resolution = resolutionType.getConstructor(minecraftType, int.class, int.class)
            .newInstance(minecraft, displayWidth, displayHeight);
        // The parent overlay event is built with both int arguments set to 0.
        Object parent = overlay.getConstructor(float.class, resolutionType, int.class, int.class)
            .newInstance(partial, resolution, 0, 0);
        Class<?> element = loader.loadClass("net.minecraftforge.client.event.RenderGameOverlayEvent$ElementType");
        // The Post event wraps the parent with element type ALL, which is the event that fires
        // once after the whole overlay.
        Object post = loader.loadClass("net.minecraftforge.client.event.RenderGameOverlayEvent$Post")
            .getConstructor(overlay, element).newInstance(parent, element.getField("ALL").get(null));
        Object forgeBus = loader.loadClass("net.minecraftforge.common.MinecraftForge").getField("EVENT_BUS").get(null);
        // The post method is looked up with the base Event class because it is declared with that
        // parameter type. A lookup by the subclass would throw NoSuchMethodException.
        forgeBus.getClass().getMethod("post", event).invoke(forgeBus, post);
        Class<?> phase = loader.loadClass("cpw.mods.fml.common.gameevent.TickEvent$Phase");
        // The render tick is posted in phase END with the same partial tick. This matches the
        // order in which a legacy frame closes.
        Object tick = loader.loadClass("cpw.mods.fml.common.gameevent.TickEvent$RenderTickEvent")
            .getConstructor(phase, float.class).newInstance(phase.getField("END").get(null), partial);
        Object handler = loader.loadClass("cpw.mods.fml.common.FMLCommonHandler").getMethod("instance").invoke(null);
        Object fmlBus = handler.getClass().getMethod("bus").invoke(handler);
        fmlBus.getClass().getMethod("post", event).invoke(fmlBus, tick);
    }
}
