package cpw.mods.fml.common.registry;

import net.minecraft.util.*;

/** Stand-in for FML 1.7.10: translations added in code; en_US ones feed StatCollector. */
public class LanguageRegistry {
    private static final LanguageRegistry INSTANCE = new LanguageRegistry();
    private final java.util.Map<String, String> table = new java.util.HashMap<>();

    public static LanguageRegistry instance() { return INSTANCE; }

    public void addStringLocalization(String key, String lang, String value) {
        table.put(lang + ":" + key, value);
        if (lang.equals("en_US")) StatCollector.put(key, value);
    }

    public String getStringLocalization(String key, String lang) { return table.getOrDefault(lang + ":" + key, ""); }
}
