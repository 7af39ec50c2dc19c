package github.com.gengyoubo.mfcl.bridge;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/** Gateway to the legacy item world: runs legacy code, converts stacks, icons, names, tints and languages. */
public final class LegacyClientData {
    /**
     * A legacy stack by value. name is the display name ("" when unknown) and tag the stack's NBT as
     * SNBT ("" when it has none).
     */
    public record Stack(String key, int metadata, int count, String name, String tag) {}

    private final ClassLoader loader;
    /** Legacy code keeps global state, so one thread at a time runs it; the owner may re-enter. */
    private final ReentrantLock lock = new ReentrantLock();
    private List<Stack> catalog;
    private Map<String, LegacyIconResolver.Placement> icons;
    /** Per legacy language code, what the API added; reported as translated by missingKeys. */
    private final Map<String, Map<String, String>> added = new HashMap<>();
    private Class<?> stackType, itemType, nbtType;
    private Object itemRegistry;

    /** The game directory is part of the services' construction shape; item data needs only the loader. */
    public LegacyClientData(ClassLoader loader, Path gameDirectory) {
        this.loader = loader;
    }

    public ClassLoader loader() { return loader; }

    /**
     * Runs work on the calling thread with the legacy loader as context class loader. Threads take
     * turns; a thread already inside may call again (each call restores the loader it found).
     */
    public <T> T inLegacy(Callable<T> work) throws Exception {
        lock.lock();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return work.call();
        } finally {
            thread.setContextClassLoader(previous);
            lock.unlock();
        }
    }

    private void types() throws Exception {
        if (stackType != null) return;
        itemType = loader.loadClass("net.minecraft.item.Item");
        nbtType = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
        itemRegistry = itemType.getField("field_150901_e").get(null);
        stackType = loader.loadClass("net.minecraft.item.ItemStack");
    }

    /**
     * Every registered item with the sub-items it lists for its creative tabs (meta 0 when it
     * lists none), vanilla included; read once. The legacy lock guards the cache, so no second
     * monitor can deadlock against it.
     */
    public Collection<Stack> catalog() throws Exception {
        return inLegacy(() -> {
            if (catalog == null) catalog = readCatalog();
            return catalog;
        });
    }

    private List<Stack> readCatalog() throws Exception {
        types();
        Class<?> tabType = loader.loadClass("net.minecraft.creativetab.CreativeTabs");
        var sub = itemType.getMethod("func_150895_a", itemType, tabType, List.class);
        Map<String, Stack> result = new LinkedHashMap<>();
        for (Object item : (Iterable<?>) itemRegistry) {
            List<Object> stacks = new ArrayList<>();
            try {
                for (Object tab : (Object[]) itemType.getMethod("getCreativeTabs").invoke(item))
                    if (tab != null) sub.invoke(item, item, tab, stacks);
            } catch (ReflectiveOperationException | RuntimeException clientOnly) {
                // Sub-item lists are client code in 1.7.10; the item still has its meta 0 form.
                stacks.clear();
            }
            if (stacks.isEmpty()) stacks.add(stackType.getConstructor(itemType, int.class, int.class)
                    .newInstance(item, 1, 0));
            for (Object stack : stacks) {
                if (stack == null || stackType.getMethod("func_77973_b").invoke(stack) == null) continue;
                Stack value = snapshot(stack);
                result.putIfAbsent(value.key() + "@" + value.metadata() + "#" + value.tag(), value);
            }
        }
        return List.copyOf(result.values());
    }

    /** Builds a live legacy ItemStack; an unknown key throws IllegalArgumentException. */
    public Object materialize(Stack stack) throws Exception {
        return inLegacy(() -> {
            types();
            Object item = itemRegistry.getClass().getMethod("func_82594_a", String.class)
                    .invoke(itemRegistry, stack.key());
            if (item == null) throw new IllegalArgumentException("Unknown legacy item " + stack.key());
            Object live = stackType.getConstructor(itemType, int.class, int.class)
                    .newInstance(item, stack.count(), stack.metadata());
            if (stack.tag() != null && !stack.tag().isEmpty()) {
                Object tag = loader.loadClass("net.minecraft.nbt.JsonToNBT")
                        .getMethod("func_150315_a", String.class).invoke(null, stack.tag());
                stackType.getMethod("func_77982_d", nbtType).invoke(live, tag);
            }
            return live;
        });
    }

    /** Null for a null stack; otherwise key, metadata, count, display name and SNBT tag. */
    public Stack snapshot(Object legacyStack) throws Exception {
        if (legacyStack == null) return null;
        return inLegacy(() -> {
            types();
            Object item = stackType.getMethod("func_77973_b").invoke(legacyStack);
            String key = (String) itemRegistry.getClass().getMethod("func_148750_c", Object.class)
                    .invoke(itemRegistry, item);
            if (key == null) throw new IllegalArgumentException("Unregistered legacy item " + item);
            String name;
            try {
                name = (String) stackType.getMethod("func_82833_r").invoke(legacyStack);
            } catch (ReflectiveOperationException | RuntimeException unnamed) {
                // Some names need client state; the stack is still usable without one.
                name = "";
            }
            Object tag = stackType.getMethod("func_77978_p").invoke(legacyStack);
            return new Stack(key, (Integer) stackType.getMethod("func_77960_j").invoke(legacyStack),
                    stackType.getField("field_77994_a").getInt(legacyStack), name == null ? "" : name,
                    tag == null ? "" : tag.toString());
        });
    }

    /**
     * Registers every block and item icon into a blocks and an items TextureMap, once, and maps each
     * icon name to its rectangle in that atlas. The first registration of a name wins. Callers
     * read it where no checked exception may pass, so a failing runtime surfaces unchecked.
     */
    public Map<String, LegacyIconResolver.Placement> iconLayout() {
        try {
            return inLegacy(() -> {
                if (icons == null) icons = layoutIcons();
                return icons;
            });
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot lay out legacy icons", failure);
        }
    }

    private Map<String, LegacyIconResolver.Placement> layoutIcons() throws Exception {
        types();
        Class<?> mapType = loader.loadClass("net.minecraft.client.renderer.texture.TextureMap");
        Class<?> registerType = loader.loadClass("net.minecraft.client.renderer.texture.IIconRegister");
        Class<?> blockType = loader.loadClass("net.minecraft.block.Block");
        // The live atlases the legacy renderers draw with, so icons that renderers register land in the same cells.
        Object blocks = mapType.getField("blocks").get(null);
        Object items = mapType.getField("items").get(null);
        Object blockRegistry = blockType.getField("field_149771_c").get(null);
        for (Object block : (Iterable<?>) blockRegistry) {
            try { blockType.getMethod("func_149651_a", registerType).invoke(block, blocks); }
            catch (ReflectiveOperationException | RuntimeException | LinkageError failed) {
                LegacyDiagnostics.legacyFailure("icons of block " + block, failed);
            }
        }
        for (Object item : (Iterable<?>) itemRegistry) {
            try {
                int sprite = (Integer) itemType.getMethod("func_94901_k").invoke(item);
                itemType.getMethod("func_94581_a", registerType).invoke(item, sprite == 0 ? blocks : items);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failed) {
                LegacyDiagnostics.legacyFailure("icons of item " + item, failed);
            }
        }
        Map<String, LegacyIconResolver.Placement> layout = new LinkedHashMap<>();
        var sprites = mapType.getDeclaredField("field_110574_e");
        sprites.setAccessible(true);
        Class<?> iconType = loader.loadClass("net.minecraft.util.IIcon");
        for (Object map : List.of(blocks, items)) {
            String atlas = mapType.getField(map == blocks ? "field_110575_b" : "field_110576_c")
                    .get(null).toString();
            for (var entry : ((Map<?, ?>) sprites.get(map)).entrySet()) {
                Object icon = entry.getValue();
                layout.putIfAbsent(entry.getKey().toString(), new LegacyIconResolver.Placement(atlas,
                        (Float) iconType.getMethod("func_94209_e").invoke(icon),
                        (Float) iconType.getMethod("func_94206_g").invoke(icon),
                        (Float) iconType.getMethod("func_94212_f").invoke(icon),
                        (Float) iconType.getMethod("func_94210_h").invoke(icon)));
            }
        }
        return Collections.unmodifiableMap(layout);
    }

    /**
     * Applies the host's repair cost, dye colour and custom name (each may be null) to the stack's
     * tag the way 1.7.10 stores them and returns the new snapshot.
     */
    public Stack renderTags(Stack original, Integer repairCost, Integer color, String customName) throws Exception {
        return inLegacy(() -> {
            Object stack = materialize(original);
            Object tag = stackType.getMethod("func_77978_p").invoke(stack);
            if (tag == null) {
                tag = nbtType.getConstructor().newInstance();
                stackType.getMethod("func_77982_d", nbtType).invoke(stack, tag);
            }
            var getCompoundTag = nbtType.getMethod("func_74775_l", String.class);
            var setTag = nbtType.getMethod("func_74782_a", String.class,
                    loader.loadClass("net.minecraft.nbt.NBTBase"));
            if (repairCost != null)
                nbtType.getMethod("func_74768_a", String.class, int.class).invoke(tag, "RepairCost", repairCost);
            if (color != null || customName != null) {
                Object display = getCompoundTag.invoke(tag, "display");
                if (color != null)
                    nbtType.getMethod("func_74768_a", String.class, int.class).invoke(display, "color", color);
                if (customName != null)
                    nbtType.getMethod("func_74778_a", String.class, String.class).invoke(display, "Name", customName);
                // getCompoundTag may hand back a detached compound, so it is stored back.
                setTag.invoke(tag, "display", display);
            }
            return snapshot(stack);
        });
    }

    public String displayName(Stack stack) throws Exception {
        return inLegacy(() -> {
            Object live = materialize(stack);
            return (String) stackType.getMethod("func_82833_r").invoke(live);
        });
    }

    public int itemColor(Stack stack, int tintIndex) throws Exception {
        return inLegacy(() -> {
            Object live = materialize(stack);
            return (Integer) itemType.getMethod("func_82790_a", stackType, int.class)
                    .invoke(stackType.getMethod("func_77973_b").invoke(live), live, tintIndex);
        });
    }

    /** Adds only the entries that have no translation yet in the language. */
    public void supplement(String language, Map<String, String> values) throws Exception {
        inLegacy(() -> {
            String code = legacyLanguage(language);
            Map<String, String> files = langFiles(code);
            for (var entry : values.entrySet())
                if (!translated(entry.getKey(), code, files)) put(entry.getKey(), code, entry.getValue());
            return null;
        });
    }

    /** Replaces or adds every given entry. */
    public void override(String language, Map<String, String> values) throws Exception {
        inLegacy(() -> {
            String code = legacyLanguage(language);
            for (var entry : values.entrySet()) put(entry.getKey(), code, entry.getValue());
            return null;
        });
    }

    /** Name keys of the non-vanilla catalog that neither the mods' lang files nor the API translate. */
    public Set<String> missingKeys(String language) throws Exception {
        return inLegacy(() -> {
            String code = legacyLanguage(language);
            Map<String, String> files = langFiles(code);
            Set<String> missing = new TreeSet<>();
            for (Stack stack : catalog()) {
                if (stack.key().startsWith("minecraft:")) continue;
                Object live = materialize(stack);
                String key = itemType.getMethod("func_77667_c", stackType)
                        .invoke(stackType.getMethod("func_77973_b").invoke(live), live) + ".name";
                if (!translated(key, code, files)) missing.add(key);
            }
            return missing;
        });
    }

    private void put(String key, String code, String value) throws Exception {
        Object registry = languages();
        registry.getClass().getMethod("addStringLocalization", String.class, String.class, String.class)
                .invoke(registry, key, code, value);
        added.computeIfAbsent(code, ignored -> new HashMap<>()).put(key, value);
    }

    private boolean translated(String key, String code, Map<String, String> files) throws Exception {
        if (files.containsKey(key) || added.getOrDefault(code, Map.of()).containsKey(key)) return true;
        Object registry = languages();
        Object value = registry.getClass().getMethod("getStringLocalization", String.class, String.class)
                .invoke(registry, key, code);
        return value != null && !value.toString().isEmpty();
    }

    private Object languages() throws Exception {
        return loader.loadClass("cpw.mods.fml.common.registry.LanguageRegistry").getMethod("instance").invoke(null);
    }

    /** "en_us" becomes "en_US", the form of 1.7.10 lang file names. */
    private static String legacyLanguage(String language) {
        int split = language.indexOf('_');
        return split < 0 ? language.toLowerCase(Locale.ROOT) : language.substring(0, split).toLowerCase(Locale.ROOT)
                + "_" + language.substring(split + 1).toUpperCase(Locale.ROOT);
    }

    /** Entries of every assets/<namespace>/lang/<code>.lang the legacy jars hold for the catalog's mods. */
    private Map<String, String> langFiles(String code) throws Exception {
        Map<String, String> result = new HashMap<>();
        Set<String> namespaces = new TreeSet<>();
        for (Stack stack : catalog()) {
            int colon = stack.key().indexOf(':');
            if (colon > 0) namespaces.add(stack.key().substring(0, colon).toLowerCase(Locale.ROOT));
        }
        for (String namespace : namespaces) {
            for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/" + code + ".lang"))) {
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        int equals = line.indexOf('=');
                        if (equals > 0 && !line.startsWith("#")) result.put(line.substring(0, equals), line.substring(equals + 1));
                    }
                }
            }
        }
        return result;
    }
}
