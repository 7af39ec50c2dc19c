package github.com.gengyoubo.mfcl.bridge;

import java.io.File;

/** Builds the legacy statistics file a server player keeps, backed by one JSON file per player. */
public final class LegacyPlayerStatistics {
    private LegacyPlayerStatistics() {}

    /** A StatisticsFile for the running legacy server (none outside a server), loaded from the file if present. */
    public static Object create(ClassLoader loader, File jsonFile) throws Exception {
        File folder = jsonFile.getParentFile();
        if (folder != null) folder.mkdirs();
        Class<?> server = loader.loadClass("net.minecraft.server.MinecraftServer");
        Object statistics = loader.loadClass("net.minecraft.stats.StatisticsFile")
                .getConstructor(server, File.class)
                .newInstance(server.getMethod("func_71276_C").invoke(null), jsonFile);
        statistics.getClass().getMethod("func_150882_a").invoke(statistics);
        return statistics;
    }
}
