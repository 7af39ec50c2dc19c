package github.com.gengyoubo.mfcl.legacy1710;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Runs FML's mod lifecycle (discovery, construction, pre-init, init, post-init) inside the legacy loader. */
public final class LegacyFmlBoot {
    private LegacyFmlBoot() {}

    /** Returns each booted mod id with the failures its lifecycle handlers raised (empty when none). */
    public static Map<String, List<Throwable>> boot(File[] jars, File gameDirectory, boolean client) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Legacy mods resolve resources and services through the context loader, as under FML.
        thread.setContextClassLoader(LegacyFmlBoot.class.getClassLoader());
        try {
            Loader loader = Loader.instance();
            Map<String, List<Throwable>> booted = new LinkedHashMap<>();
            for (ModContainer mod : loader.boot(jars, gameDirectory, client))
                booted.put(mod.getModId(), errors(mod.getModId()));
            return booted;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** The failures FML keeps under a mod id, also for a mod it could not construct. */
    public static List<Throwable> errors(String modId) {
        return List.copyOf(Loader.instance().errors(modId));
    }
}
