package github.com.gengyoubo.mfcl.api.spi;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Consumer;

/** Entry point for other mods, found through ServiceLoader (see get()). */
public interface RuntimeProvider {
    /** Bytes of an original legacy jar resource, empty when there is none. */
    Optional<byte[]> resource(String path);

    Map<String, LegacyModInfo> loadedMods();

    Optional<LegacyRuntime> current();

    /** Runs callback once a runtime is open; closing the handle cancels a callback still waiting. */
    AutoCloseable whenReady(Consumer<LegacyRuntime> callback);

    /** The provider that MFCL registers as a service. */
    static RuntimeProvider get() {
        return ServiceLoader.load(RuntimeProvider.class, RuntimeProvider.class.getClassLoader())
                .findFirst().orElseThrow(() -> new IllegalStateException("MFCL is not installed"));
    }
}
