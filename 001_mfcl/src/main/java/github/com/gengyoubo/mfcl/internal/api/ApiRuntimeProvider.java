/*
 * Keeps at most one published LegacyApiRuntime in static fields guarded by the class monitor,
 * together with the loaded mod info and callbacks registered before a runtime exists. publish
 * stores the runtime and drains the pending callbacks, whenReady either queues a callback or runs
 * it at once, and remove clears the state only for the matching runtime. A runtime that is
 * published but closed counts as absent. Resource reads use a separately installed class loader
 * held in a volatile field rather than under the lock.
 */
package github.com.gengyoubo.mfcl.internal.api;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.spi.RuntimeProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/** Tracks the single published developer runtime and the listeners waiting for it. */
public final class ApiRuntimeProvider implements RuntimeProvider {
    private static LegacyApiRuntime active;
    private static Map<String, LegacyModInfo> mods = Map.of();
    private static final List<Consumer<LegacyRuntime>> pending = new ArrayList<>();
    private static volatile ClassLoader resources;

    public static synchronized void installMods(Map<String, LegacyModInfo> loaded) {
        // Stored as an immutable copy, so later changes to the caller's map are not seen;
        // Map.copyOf throws on null keys or values.
        mods = Map.copyOf(loaded);
    }

    /** Sets the class loader used to read original resources. */
    public static void installResources(ClassLoader loader) {
        resources = loader;
    }

    @Override
    public Optional<byte[]> resource(String path) {
        // The volatile field is read once so the null check and the read use the same loader; no
        // loader or no resource gives empty, and a read failure becomes UncheckedIOException.
        ClassLoader loader = resources;
        if (loader == null) return Optional.empty();
        try (InputStream input = loader.getResourceAsStream(path)) {
            return input == null ? Optional.empty() : Optional.of(input.readAllBytes());
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot read original resource " + path,
                    failure);
        }
    }

    /** Idempotent for the already published runtime; waiting listeners are notified outside the lock. */
    public static void publish(LegacyApiRuntime runtime) {
        // The pending list is copied under the lock so the callbacks can run after it is released
        // without other threads waiting on them.
        List<Consumer<LegacyRuntime>> ready;
        synchronized (ApiRuntimeProvider.class) {
            if (!runtime.isOpen())
                throw new IllegalStateException("Cannot publish closed runtime");
            if (active == runtime) return;
            // A new runtime may replace the old one only when the old one has closed.
            if (active != null && active.isOpen())
                throw new IllegalStateException("A developer runtime is already published");
            active = runtime;
            ready = List.copyOf(pending);
            pending.clear();
        }
        ready.forEach(callback -> deliver(runtime, callback));
    }

    /**
     * Removal by a runtime that is no longer the active one changes nothing, so a stale close
     * cannot wipe a newer runtime or its mod map.
     */
    static synchronized void remove(LegacyApiRuntime runtime) {
        if (active == runtime) {
            active = null;
            mods = Map.of();
        }
    }

    @Override
    public Map<String, LegacyModInfo> loadedMods() {
        synchronized (ApiRuntimeProvider.class) {
            // Mods installed before any publish are reported, while a closed but not yet removed
            // runtime yields an empty map.
            return active == null || active.isOpen() ? mods : Map.of();
        }
    }

    @Override
    public Optional<LegacyRuntime> current() {
        synchronized (ApiRuntimeProvider.class) {
            return active == null || !active.isOpen() ? Optional.empty() : Optional.of(active);
        }
    }

    @Override
    public AutoCloseable whenReady(Consumer<LegacyRuntime> callback) {
        LegacyApiRuntime ready;
        synchronized (ApiRuntimeProvider.class) {
            ready = active;
            // A closed runtime counts as not ready, so the callback waits for the next publish.
            if (ready == null || !ready.isOpen()) {
                pending.add(callback);
                // The handle removes the queued callback, doing nothing if it was already
                // delivered; registering the same callback twice needs two closes.
                return () -> {
                    synchronized (ApiRuntimeProvider.class) {
                        pending.remove(callback);
                    }
                };
            }
        }
        // Delivery to an already open runtime happens outside the lock, and the returned handle is
        // a no-op.
        deliver(ready, callback);
        return () -> {
        };
    }

    private static void deliver(LegacyApiRuntime runtime, Consumer<LegacyRuntime> callback) {
        try {
            callback.accept(runtime);
        } catch (VirtualMachineError | ThreadDeath fatal) {
            throw fatal;
        } catch (Throwable failure) {
            runtime.note("READY_CALLBACK", callback.getClass().getName(), failure);
            LogUtils.getLogger().error("MFCL developer API ready callback failed", failure);
        }
    }
}
