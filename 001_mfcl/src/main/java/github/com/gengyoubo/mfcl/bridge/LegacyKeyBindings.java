package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Reads the legacy mods' KeyBindings and feeds the host key state back into them. */
public final class LegacyKeyBindings {
    /** defaultCode is an LWJGL 2 key code; negative codes are mouse buttons offset by 100. */
    public record Binding(Object legacy, String description, String category, int defaultCode) {}

    /** code is the host's current key in legacy numbering; presses are clicks since the last tick. */
    public record State(Binding binding, int code, boolean down, int presses) {}

    private final LegacyServices services;
    private final Class<?> type;
    private final Field pressed;
    private final Field pressTime;
    private final List<Binding> bindings = new ArrayList<>();

    public LegacyKeyBindings(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        type = loader.loadClass("net.minecraft.client.settings.KeyBinding");
        pressed = declared("field_74513_e");
        pressTime = declared("field_151474_i");
        services.items().inLegacy(() -> {
            // Vanilla bindings are the ones the legacy GameSettings holds in its fields; every
            // other registered binding was added by a mod.
            Set<Object> vanilla = Collections.newSetFromMap(new IdentityHashMap<>());
            Class<?> game = loader.loadClass("net.minecraft.client.Minecraft");
            Object minecraft = game.getMethod("func_71410_x").invoke(null);
            Object settings = minecraft == null ? null : game.getField("field_71474_y").get(minecraft);
            if (settings != null) {
                for (Field field : settings.getClass().getFields()) {
                    if (field.getType() == type) vanilla.add(field.get(settings));
                }
            }
            for (Object key : (List<?>) declared("field_74516_a").get(null)) {
                if (vanilla.contains(key)) continue;
                bindings.add(new Binding(key, (String) type.getMethod("func_151464_g").invoke(key),
                        (String) type.getMethod("func_151466_e").invoke(key),
                        (Integer) type.getMethod("func_151469_h").invoke(key)));
            }
            return null;
        });
    }

    private Field declared(String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public Iterable<Binding> modBindings() {
        return List.copyOf(bindings);
    }

    /**
     * Copies the host state into the legacy bindings: the host key code (so a rebinding in the
     * host options reaches mods that read it), whether the key is held, and the clicks since the
     * last tick, which legacy isPressed consumes one by one. Without focus every binding is
     * released and pending clicks dropped, as the legacy client did when a screen opened. Returns
     * true when a key went down or up or was clicked, which is when the legacy client posted key
     * input.
     */
    public boolean apply(List<State> states, boolean focus) throws Exception {
        return services.items().<Boolean>inLegacy(() -> {
            boolean remapped = false;
            for (State state : states) {
                Object key = state.binding().legacy();
                if ((Integer) type.getMethod("func_151463_i").invoke(key) != state.code()) {
                    type.getMethod("func_151462_b", int.class).invoke(key, state.code());
                    remapped = true;
                }
            }
            // The legacy code-to-binding table is rebuilt only when a code changed, and before
            // the key states are written.
            if (remapped) type.getMethod("func_74508_b").invoke(null);
            boolean input = false;
            for (State state : states) {
                Object key = state.binding().legacy();
                boolean down = focus && state.down();
                input |= down != pressed.getBoolean(key) || focus && state.presses() > 0;
                pressed.setBoolean(key, down);
                pressTime.setInt(key, focus ? pressTime.getInt(key) + state.presses() : 0);
            }
            return input;
        });
    }

    /** Posts FML's key input event to the legacy mods. */
    public void postKeyInput() throws Exception {
        services.items().inLegacy(() -> {
            Class<?> handler = services.loader().loadClass("cpw.mods.fml.common.FMLCommonHandler");
            Object instance = handler.getMethod("instance").invoke(null);
            handler.getMethod("fireKeyInput").invoke(instance);
            return null;
        });
    }

    /**
     * Names for binding descriptions and categories in the host language ("en_us" is the legacy
     * "en_US"): FML's per-language table first, then the legacy runtime's loaded language. Keys
     * neither knows are left out, so the host shows them as they are.
     */
    public Map<String, String> translate(String languageCode, Set<String> keys) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            int split = languageCode.indexOf('_');
            String language = split < 0 ? languageCode
                    : languageCode.substring(0, split) + languageCode.substring(split).toUpperCase(Locale.ROOT);
            Class<?> registryType = loader.loadClass("cpw.mods.fml.common.registry.LanguageRegistry");
            Object registry = registryType.getMethod("instance").invoke(null);
            Method localized = registryType.getMethod("getStringLocalization", String.class, String.class);
            Method loaded = loader.loadClass("net.minecraft.util.StatCollector").getMethod("func_74838_a", String.class);
            Map<String, String> names = new LinkedHashMap<>();
            for (String key : keys) {
                String text = (String) localized.invoke(registry, key, language);
                if (text == null || text.isEmpty()) text = (String) loaded.invoke(null, key);
                if (text != null && !text.isEmpty() && !text.equals(key)) names.put(key, text);
            }
            return names;
        });
    }
}
