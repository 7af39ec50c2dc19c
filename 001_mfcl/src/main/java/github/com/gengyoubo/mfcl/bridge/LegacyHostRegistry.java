package github.com.gengyoubo.mfcl.bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

/**
 * Legacy placeholder items and blocks that stand for host content with no legacy counterpart.
 * They are added to the legacy registries (so legacy code and stacks can name them) and kept
 * here per legacy runtime, where the world facade looks host blocks up first.
 */
public final class LegacyHostRegistry {
    /** 1.7.10 block ids fit in 12 bits; items share the id space above them. */
    private static final int BLOCK_IDS = 4096;
    private static final int ITEM_IDS = 32000;
    private static final Map<ClassLoader, Map<String, Object>> BLOCKS = new WeakHashMap<>();

    private LegacyHostRegistry() {}

    /** The placeholder block registered under the key in this runtime, or null. */
    public static synchronized Object block(ClassLoader loader, String legacyKey) {
        Map<String, Object> blocks = BLOCKS.get(loader);
        return blocks == null ? null : blocks.get(legacyKey);
    }

    public static synchronized void registerItem(ClassLoader loader, String key, Object legacyItem)
            throws Exception {
        Object items = registry(loader, "net.minecraft.item.Item", "field_150901_e");
        add(items, free(items, null, BLOCK_IDS, ITEM_IDS), key, legacyItem);
    }

    /** The block and its item share one id, as every 1.7.10 block with an item form does. */
    public static synchronized void registerBlock(ClassLoader loader, String key, Object legacyBlock,
            Object legacyItemBlock) throws Exception {
        Object blocks = registry(loader, "net.minecraft.block.Block", "field_149771_c");
        Object items = registry(loader, "net.minecraft.item.Item", "field_150901_e");
        int id = free(blocks, items, 1, BLOCK_IDS);
        add(blocks, id, key, legacyBlock);
        add(items, id, key, legacyItemBlock);
        BLOCKS.computeIfAbsent(loader, ignored -> new HashMap<>()).put(key, legacyBlock);
    }

    /** Host names are only known host-side, so the text is read now and given to the legacy language table. */
    public static void label(ClassLoader loader, String translationKey, Supplier<String> text)
            throws Exception {
        Class<?> languages = loader.loadClass("cpw.mods.fml.common.registry.LanguageRegistry");
        Object registry = languages.getMethod("instance").invoke(null);
        languages.getMethod("addStringLocalization", String.class, String.class, String.class)
                .invoke(registry, translationKey, "en_US", text.get());
    }

    private static Object registry(ClassLoader loader, String owner, String field) throws Exception {
        return loader.loadClass(owner).getField(field).get(null);
    }

    /** Highest id below the limit that neither registry uses, so mod ids from the bottom stay free. */
    private static int free(Object registry, Object shared, int from, int limit) throws Exception {
        for (int id = limit - 1; id >= from; id--) {
            if (byId(registry, id) == null && (shared == null || byId(shared, id) == null)) return id;
        }
        throw new IllegalStateException("No free legacy id left for a host placeholder");
    }

    private static Object byId(Object registry, int id) throws Exception {
        return registry.getClass().getMethod("func_148754_a", int.class).invoke(registry, id);
    }

    private static void add(Object registry, int id, String key, Object value) throws Exception {
        registry.getClass().getMethod("func_148756_a", int.class, String.class, Object.class)
                .invoke(registry, id, key, value);
    }
}
