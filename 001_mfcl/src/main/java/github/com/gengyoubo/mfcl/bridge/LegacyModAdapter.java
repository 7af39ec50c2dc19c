package github.com.gengyoubo.mfcl.bridge;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyClassLoader;

import java.util.Map;
import java.util.Set;

/** Per-mod plug-in the start calls around the legacy boot: rewrites first, services after. */
public interface LegacyModAdapter {
    String id();

    boolean supports(Set<String> loadedLegacyMods);

    /** Runs before any legacy mod class loads, so bytecode adapters registered here apply to all. */
    void beforeBoot(ClassLoader legacyLoader) throws Exception;

    /** Runs once the legacy mods have booted; the map is logged by the start. */
    Map<String, Object> initialize(LegacyServices services) throws Exception;

    default void installClient() {}

    /**
     * The adapters are loaded through the legacy loader itself, so they link against the legacy
     * game; only their interface is shared with this side.
     */
    static void registerBytecodeAdapters(ClassLoader legacyLoader, String... adapterClassNames)
            throws Exception {
        if (!(legacyLoader instanceof LegacyClassLoader loader))
            throw new IllegalArgumentException("Not the legacy class loader: " + legacyLoader);
        for (String name : adapterClassNames) {
            loader.register((LegacyBytecodeAdapter) loader.loadClass(name)
                    .getConstructor().newInstance());
        }
    }
}
