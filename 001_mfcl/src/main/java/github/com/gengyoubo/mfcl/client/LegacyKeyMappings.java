/*
 * Bridges the key bindings read through LegacyKeyBindings onto host KeyMapping objects. install
 * builds one KeyMapping per binding, converting its default code through the CODES table, then
 * adds three listeners: key mapping registration, a resource reload hook that runs names, and a
 * client tick hook. At the start of each tick, tick drains each mapping's presses into State
 * records and passes them to LegacyKeyBindings.apply. When the game has focus it then prepares the
 * legacy actor and calls postKeyInput. names translates binding descriptions and categories and
 * wraps the current Language so those keys resolve.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyKeyBindings;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyTiles;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Registers the original key bindings as host key mappings and feeds the
 * host key state back to the original bindings every client tick.
 */
public final class LegacyKeyMappings {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by every installed bridge and keyed by binding description; because install uses
     * putIfAbsent, find returns the first mapping created for a description.
     */
    private static final Map<String, KeyMapping> BY_DESCRIPTION = new LinkedHashMap<>();

    private final LegacyServices services;
    private final LegacyKeyBindings bindings;
    /**
     * One entry per legacy binding, in the order modBindings returned them; tick iterates this
     * list, so its order is the order of the State list passed to apply.
     */
    private final List<Pair> pairs = new ArrayList<>();
    /**
     * Holds the string form of each failure tick has already logged, so a failure that repeats
     * every tick is logged once.
     */
    private final Set<String> reported = new HashSet<>();

    private LegacyKeyMappings(LegacyServices services, LegacyKeyBindings bindings) {
        this.services = services;
        this.bindings = bindings;
    }

    /**
     * Any exception while reading bindings or building mappings becomes an IllegalStateException,
     * thrown before any listener is added. With no bindings, nothing is registered. Registration
     * and reload listeners go on the passed bus, while the tick handler goes on the Forge bus.
     */
    public static void install(LegacyServices services, IEventBus bus) {
        LegacyKeyMappings bridge;
        try {
            bridge = new LegacyKeyMappings(services, new LegacyKeyBindings(services));
            for (LegacyKeyBindings.Binding legacy : bridge.bindings.modBindings()) {
                InputConstants.Key key = hostKey(legacy.defaultCode());
                KeyMapping host = new KeyMapping(legacy.description(),
                        KeyConflictContext.IN_GAME, key.m_84868_(), key.m_84873_(), legacy.category());
                bridge.pairs.add(new Pair(legacy, host));
                BY_DESCRIPTION.putIfAbsent(legacy.description(), host);
            }
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot read original key bindings", failure);
        }
        if (bridge.pairs.isEmpty()) {
            return;
        }
        bus.addListener((RegisterKeyMappingsEvent event) ->
                bridge.pairs.forEach(pair -> event.register(pair.host())));
        bus.addListener((RegisterClientReloadListenersEvent event) ->
                event.registerReloadListener((ResourceManagerReloadListener) manager -> bridge.names()));
        MinecraftForge.EVENT_BUS.addListener(bridge::tick);
    }

    /**
     * Returns null when no mapping was created for the description.
     */
    public static KeyMapping find(String description) {
        return BY_DESCRIPTION.get(description);
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Work happens once per tick, in the start phase; the end phase is ignored.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Focus needs f_91074_ and f_91073_ set, f_91080_ null and m_91302_ true; prepareActor
        // relies on f_91074_ being non-null, since it runs only when focus holds.
        boolean focus = mc.f_91074_ != null && mc.f_91073_ != null
                && mc.f_91080_ == null && mc.m_91302_();
        ArrayList<LegacyKeyBindings.State> states = new ArrayList<>(pairs.size());
        for (Pair pair : pairs) {
            int presses = 0;
            // Calls m_90859_ until it returns false, so three presses queued since the last tick
            // give presses = 3 and leave none for the next tick.
            while (pair.host().m_90859_()) {
                presses++;
            }
            // States are built for every pair even without focus, so apply always receives the
            // current key code and held state of each binding.
            states.add(new LegacyKeyBindings.State(pair.legacy(), legacyCode(pair.host().getKey()),
                    pair.host().m_90857_(), presses));
        }
        try {
            // A false result from apply skips actor setup and postKeyInput for this tick.
            if (!bindings.apply(states, focus)) {
                return;
            }
            if (!focus) {
                return;
            }
            prepareActor(mc);
            bindings.postKeyInput();
        } catch (Exception failure) {
            // Log each distinct failure only once
            if (reported.add(String.valueOf(failure.getCause() == null
                    ? failure : failure.getCause()))) {
                // The dedup key is the cause's text when there is a cause, so different wrappers
                // around the same cause count as one failure.
                LOGGER.error("MFCL original key input failed", failure);
            }
        }
    }

    private void prepareActor(Minecraft mc) throws Exception {
        ModernContentBridge content = ModernContentBridge.active();
        // Without an active ModernContentBridge no actor is prepared, but tick still goes on to
        // postKeyInput.
        if (content == null) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        // The Placer copies the player's values at this moment; the call runs inside
        // services.items().inLegacy and passes null as the last argument of legacyActor.
        services.items().inLegacy(() -> content.itemUse().legacyActor(
                ClientWorldBridge.world(services), new LegacyTiles.Placer(
                player.m_20148_(), player.m_7755_().getString(), player.m_20185_(),
                player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_(),
                player.m_150110_().f_35937_, player.m_6144_()), null));
    }

    private void names() {
        Minecraft mc = Minecraft.m_91087_();
        // The LinkedHashSet drops a category or description shared by several bindings while
        // keeping first-seen order.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (Pair pair : pairs) {
            keys.add(pair.legacy().description());
            keys.add(pair.legacy().category());
        }
        try {
            // Falls back to en_us when f_91066_ is not set yet.
            Map<String, String> names = bindings.translate(
                    mc.f_91066_ == null ? "en_us" : mc.f_91066_.f_92075_, keys);
            Language current = Language.m_128107_();
            // An existing OriginalNames is unwrapped first, so each reload replaces the previous
            // wrapper instead of nesting one inside another.
            Language.m_128114_(new OriginalNames(current instanceof OriginalNames wrapped
                    ? wrapped.host : current, names));
        } catch (Exception failure) {
            // Errors are logged and swallowed, so a translation failure leaves the current
            // Language in place and does not abort the reload.
            LOGGER.error("MFCL cannot translate original key binding names", failure);
        }
    }

    /**
     * Language that adds translated binding names beneath the host language; host entries take
     * precedence, so a key the host already defines keeps its host text.
     */
    private static final class OriginalNames extends Language {
        private final Language host;
        private final Map<String, String> names;

        OriginalNames(Language host, Map<String, String> names) {
            this.host = host;
            this.names = names;
        }

        @Override
        public String m_118919_(String key, String fallback) {
            if (host.m_6722_(key)) {
                return host.m_118919_(key, fallback);
            }
            String name = names.get(key);
            // A key found in neither map goes to the host with the caller's fallback.
            return name != null ? name : host.m_118919_(key, fallback);
        }

        @Override
        public boolean m_6722_(String key) {
            return host.m_6722_(key) || names.containsKey(key);
        }

        @Override
        public boolean m_6627_() {
            return host.m_6627_();
        }

        @Override
        public FormattedCharSequence m_5536_(FormattedText text) {
            return host.m_5536_(text);
        }
    }

    /**
     * Links a legacy binding to the host mapping install created from it.
     */
    private record Pair(LegacyKeyBindings.Binding legacy, KeyMapping host) {
    }

    /**
     * Flat pairs of legacy code followed by host key code; the pair 2, 49 maps legacy 2 to host 49
     * and host 49 back to legacy 2.
     */
    private static final int[] CODES = {
            1, 256, 2, 49, 3, 50, 4, 51, 5, 52, 6, 53, 7, 54, 8, 55, 9, 56, 10, 57,
            11, 48, 12, 45, 13, 61, 14, 259, 15, 258, 16, 81, 17, 87, 18, 69, 19, 82,
            20, 84, 21, 89, 22, 85, 23, 73, 24, 79, 25, 80, 26, 91, 27, 93, 28, 257,
            29, 341, 30, 65, 31, 83, 32, 68, 33, 70, 34, 71, 35, 72, 36, 74, 37, 75,
            38, 76, 39, 59, 40, 39, 41, 96, 42, 340, 43, 92, 44, 90, 45, 88, 46, 67,
            47, 86, 48, 66, 49, 78, 50, 77, 51, 44, 52, 46, 53, 47, 54, 344, 55, 332,
            56, 342, 57, 32, 58, 280, 59, 290, 60, 291, 61, 292, 62, 293, 63, 294,
            64, 295, 65, 296, 66, 297, 67, 298, 68, 299, 69, 282, 70, 281, 71, 327,
            72, 328, 73, 329, 74, 333, 75, 324, 76, 325, 77, 326, 78, 334, 79, 321,
            80, 322, 81, 323, 82, 320, 83, 330, 87, 300, 88, 301, 100, 302, 101, 303,
            102, 304, 141, 336, 156, 335, 157, 345, 181, 331, 183, 283, 184, 346,
            197, 284, 199, 268, 200, 265, 201, 266, 203, 263, 205, 262, 207, 269,
            208, 264, 209, 267, 210, 260, 211, 261, 219, 343, 220, 347, 221, 348};
    private static final Map<Integer, Integer> TO_HOST = new HashMap<>();
    private static final Map<Integer, Integer> TO_LEGACY = new HashMap<>();

    static {
        // Steps by two over the pairs; if two pairs shared a host code, the later pair would win
        // in TO_LEGACY.
        for (int i = 0; i < CODES.length; i += 2) {
            TO_HOST.put(CODES[i], CODES[i + 1]);
            TO_LEGACY.put(CODES[i + 1], CODES[i]);
        }
    }

    static InputConstants.Key hostKey(int legacy) {
        // Negative legacy codes are mouse buttons offset by 100
        if (legacy < 0) {
            // Example: legacy -100 gives mouse button 0, and -99 gives button 1.
            return InputConstants.Type.MOUSE.m_84895_(legacy + 100);
        }
        // A legacy code absent from the table becomes GLFW_KEY_UNKNOWN.
        return InputConstants.Type.KEYSYM.m_84895_(TO_HOST.getOrDefault(legacy, GLFW.GLFW_KEY_UNKNOWN));
    }

    static int legacyCode(InputConstants.Key key) {
        return switch (key.m_84868_()) {
            // Inverse of the mouse case in hostKey: mouse button 1 gives -99.
            case MOUSE -> key.m_84873_() - 100;
            // Unlisted host codes and all scancode keys report 0, so a legacy code missing from
            // the table comes back as 0 rather than as itself.
            case KEYSYM -> TO_LEGACY.getOrDefault(key.m_84873_(), 0);
            case SCANCODE -> 0;
        };
    }
}
