/*
 * Adds client key handling for the legacy Thaumcraft casting wand. A Forge key listener reacts
 * when the legacy "Change Wand Focus" or "Misc Wand Toggle" binding is pressed while the main-hand
 * item renders as "Thaumcraft:WandCasting". The focus key opens a Selector screen listing the foci
 * found in the player's inventory. The toggle key sends the item-key packet straight away. Both
 * paths end in send, which builds the legacy packet inside the legacy item context, encodes it for
 * the server and sends it over ScanSyncChannel.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.client.LegacyKeyMappings;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ScanSyncChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

/** Client key handling for Thaumcraft wands: focus selection and the misc toggle. */
final class ThaumcraftWandControls {
    private static final String FOCUS = "Change Wand Focus";
    private static final String MODE = "Misc Wand Toggle";

    private ThaumcraftWandControls() { }

    static void install(LegacyServices services) {
        MinecraftForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Only presses are handled, and only while a player exists and no screen is open.
            if (event.getAction() != GLFW.GLFW_PRESS || minecraft.f_91074_ == null
                    || minecraft.f_91080_ != null) return;
            boolean focus = pressed(FOCUS, event);
            // The focus key is checked first, so if both bindings match the same key only the
            // focus action runs.
            boolean mode = !focus && pressed(MODE, event);
            if (!focus && !mode) return;
            try {
                ModernContentBridge content = ModernContentBridge.active();
                LegacyClientData.Stack held = content.renderSnapshot(
                        minecraft.f_91074_.m_21205_());
                if (held == null || !held.key().equals("Thaumcraft:WandCasting")) return;
                // When the same key also matches the client's f_92093_ mapping, its queued clicks
                // are drained so that mapping does not also act on this press before the selector
                // opens.
                if (focus) {
                    if (minecraft.f_91066_.f_92093_
                            .m_90832_(event.getKey(), event.getScanCode())) {
                        while (minecraft.f_91066_.f_92093_.m_90859_());
                    }
                    open(services);
                } else {
                    // The toggle's queued click is taken here, or LegacyKeyMappings hands it to the
                    // legacy key handler on the next tick and the wand flips back.
                    while (LegacyKeyMappings.find(MODE).m_90859_());
                    send(services, null);
                }
            } catch (Exception exception) {
                LogUtils.getLogger().error("MFCL wand control failed", exception);
            }
        });
    }

    /**
     * A legacy binding that LegacyKeyMappings does not know returns null and counts as not
     * pressed.
     */
    private static boolean pressed(String legacyName, InputEvent.Key event) {
        KeyMapping binding = LegacyKeyMappings.find(legacyName);
        return binding != null && binding.m_90832_(event.getKey(), event.getScanCode());
    }

    /**
     * Runs the inventory scan inside the legacy item context, then opens the Selector with an
     * ordered map from focus key to display name.
     */
    static void open(LegacyServices services) throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        LinkedHashMap<String, String> focuses = services.items().inLegacy(() -> {
            // The TreeMap orders foci by their key, and a later slot with the same key replaces an
            // earlier one.
            TreeMap<String, Object> available = new TreeMap<>();
            ModernContentBridge content = ModernContentBridge.active();
            // Covers slots 0 to 35 of the player's inventory; empty stacks are skipped.
            for (int slot = 0; slot < 36; slot++) {
                ItemStack stack = minecraft.f_91074_.m_150109_().m_8020_(slot);
                if (stack.m_41619_()) continue;
                try {
                    ThaumcraftWandFocus.add(services.loader(),
                            services.items().materialize(content.gameplayStack(stack)), available);
                } catch (UnsupportedOperationException ignored) { }
            }
            // The LinkedHashMap keeps the TreeMap's sorted order while mapping each key to the
            // display name of its representative stack.
            LinkedHashMap<String, String> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> focus : available.entrySet()) {
                result.put(focus.getKey(), services.items().displayName(
                        services.items().snapshot(focus.getValue())));
            }
            return result;
        });
        minecraft.m_91152_(new Selector(services, focuses));
    }

    /**
     * A null focusKey sends PacketItemKeyToServer with the int 1, which is the toggle path. Any
     * other key, including "REMOVE" from the selector, sends PacketFocusChangeToServer with that
     * key.
     */
    static void send(LegacyServices services, String focusKey) throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        ModernContentBridge content = ModernContentBridge.active();
        LegacyPackets.Message message = services.items().inLegacy(() -> {
            Object world = services.worlds().bound(minecraft.f_91073_);
            // The legacy actor is built from the local player's UUID, name, position and two
            // rotation values so the packet constructors receive a legacy EntityPlayer.
            Object player = content.itemUse().legacyActor(world, new LegacyTiles.Placer(
                    minecraft.f_91074_.m_20148_(), minecraft.f_91074_.m_7755_().getString(),
                    minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(),
                    minecraft.f_91074_.m_20189_(), minecraft.f_91074_.m_146908_(),
                    minecraft.f_91074_.m_146909_()), null);
            ClassLoader loader = services.loader();
            Class<?> playerClass = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            Object packet = focusKey == null
                    ? loader.loadClass("thaumcraft.common.lib.network.misc.PacketItemKeyToServer")
                            .getConstructor(playerClass, int.class)
                            .newInstance(player, Integer.valueOf(1))
                    : loader.loadClass("thaumcraft.common.lib.network.misc.PacketFocusChangeToServer")
                            .getConstructor(playerClass, String.class).newInstance(player, focusKey);
            Object handler = ThaumcraftReflection.packetHandler(loader);
            // Encoding happens inside the legacy context through Thaumcraft's own packet handler
            // with direction "SERVER"; only the finished message is sent afterwards.
            return LegacyPackets.encode(handler, packet, "SERVER");
        });
        ScanSyncChannel.sendLegacyPacket(message);
    }

    /**
     * A paged list of focus buttons with a remove button. Choosing an entry sends the focus
     * change, and page is the index of the page on show.
     */
    private static final class Selector extends Screen {
        private final LegacyServices services;
        private final List<Map.Entry<String, String>> choices;
        private int page;

        Selector(LegacyServices services, Map<String, String> choices) {
            super(Component.m_237115_("mfcl.wand.focus.title"));
            this.services = services;
            this.choices = new ArrayList<>(choices.entrySet());
        }

        @Override protected void m_7856_() {
            // Fits as many 22-pixel rows as the height allows after 100 pixels of margin, with at
            // least one. At height 240, 140 / 22 gives 6 rows, so page 1 shows indices 6 to 11.
            int rows = Math.max(1, (this.f_96544_ - 100) / 22);
            int start = this.page * rows;
            int end = Math.min(this.choices.size(), start + rows);
            for (int index = start; index < end; index++) {
                Map.Entry<String, String> choice = this.choices.get(index);
                this.m_142416_(Button.m_253074_(Component.m_237113_(choice.getValue()),
                        button -> select(choice.getKey()))
                        .m_252987_(this.f_96543_ / 2 - 110, 36 + (index - start) * 22, 220, 20)
                        .m_253136_());
            }
            this.m_142416_(Button.m_253074_(Component.m_237115_("mfcl.wand.focus.remove"),
                    button -> select("REMOVE")).m_252987_(this.f_96543_ / 2 - 110,
                    this.f_96544_ - 54, 220, 20).m_253136_());
            // The back arrow only appears after the first page, and the forward arrow only when
            // entries remain past end; each changes page by one and calls m_232761_.
            if (this.page > 0) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("\u2190"), button -> {
                    this.page--;
                    this.m_232761_();
                }).m_252987_(this.f_96543_ / 2 - 110, this.f_96544_ - 28, 60, 20).m_253136_());
            }
            if (end < this.choices.size()) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("\u2192"), button -> {
                    this.page++;
                    this.m_232761_();
                }).m_252987_(this.f_96543_ / 2 + 50, this.f_96544_ - 28, 60, 20).m_253136_());
            }
        }

        /**
         * m_7379_ is only called after the packet is sent; on failure the error is logged and the
         * screen stays open.
         */
        private void select(String key) {
            try {
                ThaumcraftWandControls.send(this.services, key);
                this.m_7379_();
            } catch (Exception exception) {
                LogUtils.getLogger().error("MFCL focus selection failed", exception);
            }
        }

        @Override public boolean m_7043_() { return false; }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
                float partialTick) {
            this.m_280273_(graphics);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            // The title is drawn centred at half the width, 14 pixels from the top, in 0xffffff,
            // after the buttons.
            graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xffffff);
        }
    }
}
