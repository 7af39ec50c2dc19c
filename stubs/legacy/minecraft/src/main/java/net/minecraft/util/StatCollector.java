package net.minecraft.util;

import java.io.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.*;

/** Stand-in for Minecraft 1.7.10: en_US translation from the jars' assets/<domain>/lang files. */
public class StatCollector {
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    public static String func_74838_a(String key) { loadDomain("minecraft"); return TABLE.getOrDefault(key, key); }

    public static void put(String key, String value) { TABLE.put(key, value); }

    public static void loadDomain(String domain) {
        if (!LOADED.add(domain)) return;
        ClassLoader loader = StatCollector.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("assets/" + domain + "/lang/en_US.lang")) {
            if (in == null) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) TABLE.putIfAbsent(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (java.io.IOException unreadable) { LOADED.remove(domain); }
    }
}
