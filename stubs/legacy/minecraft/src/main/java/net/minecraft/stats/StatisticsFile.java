package net.minecraft.stats;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import net.minecraft.server.*;

/** Stand-in for Minecraft 1.7.10: a player's statistics by stat id, read from its JSON stats file. */
public class StatisticsFile {
    public final File statsFile;
    public final Map<String, Integer> stats = new HashMap<>();

    public StatisticsFile(MinecraftServer server, File file) { statsFile = file; }

    public void func_150882_a() {
        stats.clear();
        try {
            if (!statsFile.isFile()) return;
            // Takes every quoted key with an integer value, at any depth, without checking that it
            // names a known stat.
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(-?\\d+)").matcher(Files.readString(statsFile.toPath()));
            while (m.find()) stats.put(m.group(1), Integer.parseInt(m.group(2)));
        } catch (java.io.IOException unreadable) { stats.clear(); }
    }
}
