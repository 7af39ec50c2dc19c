package net.minecraft.locale;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.network.chat.*;
import net.minecraft.util.*;

/** Stand-in for Minecraft 1.20.1's current language: key lookup with a fallback. */
public abstract class Language {
    /**
     * Starts with an empty table, so each lookup returns its fallback; vanilla first loads the
     * bundled en_us strings.
     */
    private static volatile Language instance = of(Map.of());
    public static Language m_128107_() { return instance; }
    public static void m_128114_(Language language) { instance = language; }
    public static Language of(Map<String, String> table) {
        Map<String, String> copy = new ConcurrentHashMap<>(table);
        return new Language() {
            @Override public String m_118919_(String key, String fallback) { return copy.getOrDefault(key, fallback); }
            @Override public boolean m_6722_(String key) { return copy.containsKey(key); }
            @Override public boolean m_6627_() { return false; }
            @Override public FormattedCharSequence m_5536_(FormattedText text) { return new FormattedCharSequence() { }; }
        };
    }
    public abstract String m_118919_(String key, String fallback);
    public abstract boolean m_6722_(String key);
    public abstract boolean m_6627_();
    public abstract FormattedCharSequence m_5536_(FormattedText text);
}
