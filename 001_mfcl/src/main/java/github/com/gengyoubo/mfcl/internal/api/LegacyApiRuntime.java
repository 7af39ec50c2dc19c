/*
 * Implements the published LegacyRuntime on top of callbacks the bridge supplies: a LegacyCall
 * that enters the legacy context, Values for registry and stack access, and parts installed later
 * for languages, host representations, host blocks and player access. Legacy work goes through
 * call, which records each failure in a shared list before rethrowing it. Raw legacy objects leave
 * only as Handle records whose check includes the open flag, so close turns every handle stale at
 * once and raw refuses them from then on. Accessors for installable parts throw until their
 * install method has run.
 */
package github.com.gengyoubo.mfcl.internal.api;

import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyLanguages;
import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The published developer runtime: every operation runs in the legacy context, failures are tagged
 * with their operation and subject, and handles to legacy objects carry a validity check.
 */
public final class LegacyApiRuntime implements LegacyRuntime, AutoCloseable {
    /** Runs work in the legacy context, with the legacy loader as context loader; LegacyClientData.inLegacy fits it. */
    public interface LegacyCall {
        <T> T run(Callable<T> work) throws Exception;
    }

    /** Registry reads and stack conversions against the live legacy classes. */
    public interface Values {
        Set<String> keys(Registry kind) throws Exception;

        Object find(Registry kind, String id) throws Exception;

        Object stack(LegacyStack value) throws Exception;

        LegacyStack snapshot(Object rawStack) throws Exception;
    }

    /** Runs an action against the legacy actor of a host player. */
    public interface PlayerAccess {
        <T> T run(Object rawPlayer, Function<LegacyObject, T> action);
    }

    /** A handle whose raw object may be read only while its check holds. */
    private record Handle(Object raw, BooleanSupplier valid) implements LegacyObject {
    }

    /** One registered host type mapping. */
    private record Mapping<H>(Class<H> hostType, Function<H, LegacyObject> toLegacy,
                              Function<LegacyObject, H> toHost) {
    }

    /** Host type mappings by id. */
    public final class Mappings implements LegacyRuntime.Mappings {
        /**
         * A concurrent map, so putIfAbsent detects a duplicate id atomically even when threads
         * register at once.
         */
        private final Map<String, Mapping<?>> byId = new ConcurrentHashMap<>();

        public <H> void register(String id, Class<H> hostType, Function<H, LegacyObject> toLegacy,
                                 Function<LegacyObject, H> toHost) {
            // A second registration under an existing id throws and keeps the first mapping.
            if (byId.putIfAbsent(id, new Mapping<>(hostType, toLegacy, toHost)) != null)
                throw new IllegalStateException("Mapping already registered: " + id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <H> LegacyObject toLegacy(String id, H host) {
            // The cast to Mapping<Object> is unchecked, but hostType.cast below checks host at
            // runtime, so a host of the wrong class throws ClassCastException before toLegacy
            // runs.
            Mapping<Object> mapping = (Mapping<Object>) mapping(id);
            return mapping.toLegacy().apply(mapping.hostType().cast(host));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <H> H toHost(String id, LegacyObject value) {
            // Unchecked cast: an H that differs from the registered type fails only where the
            // caller uses the result.
            return (H) mapping(id).toHost().apply(value);
        }

        private Mapping<?> mapping(String id) {
            // Lookups fail once the runtime is closed, even for mappings registered earlier.
            ensureOpen();
            Mapping<?> mapping = byId.get(id);
            if (mapping == null) throw new IllegalArgumentException("Unknown mapping " + id);
            return mapping;
        }
    }

    private final LegacyCall inLegacy;
    private final Values values;
    private final Set<String> mods;
    private final Mappings mappings = new Mappings();
    /**
     * Guarded by synchronizing on the list itself, since note and failures may run on different
     * threads.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Volatile so a close on one thread is seen by handle checks and ensureOpen on others; the
     * installed parts below are volatile for the same visibility.
     */
    private volatile boolean open = true;
    private volatile LegacyLanguages languages;
    private volatile LegacyHostRepresentations hostRepresentations;
    private volatile BiFunction<String, Integer, Object> hostBlocks;
    private volatile PlayerAccess playerAccess;

    /** loader is the legacy loader that inLegacy already puts in place, so it is not kept here. */
    public LegacyApiRuntime(ClassLoader loader, LegacyCall inLegacy, Values values, Set<String> mods) {
        this.inLegacy = inLegacy;
        this.values = values;
        // Set.copyOf keeps an unmodifiable copy, so later changes to the caller's set are not
        // seen, and it throws on a null element.
        this.mods = Set.copyOf(mods);
    }

    /**
     * Install methods only store the part; a later call replaces it, and none of them checks the
     * open flag.
     */
    public void installLanguages(LegacyLanguages languages) { this.languages = languages; }

    public void installHostRepresentations(LegacyHostRepresentations representations) {
        this.hostRepresentations = representations;
    }

    public void installHostBlocks(BiFunction<String, Integer, Object> hostBlocks) { this.hostBlocks = hostBlocks; }

    public void installPlayerAccess(PlayerAccess playerAccess) { this.playerAccess = playerAccess; }

    /**
     * Runs action in the legacy context. Unchecked failures pass through unchanged so callers
     * see the bridge's own errors; checked ones are wrapped. Both are noted under operation and
     * subject.
     */
    public <T> T call(String operation, String subject, Callable<T> action) {
        ensureOpen();
        try {
            return inLegacy.run(action);
        } catch (RuntimeException | Error failure) {
            note(operation, subject, failure);
            // Rethrown unchanged, so an IllegalArgumentException from Values reaches the caller
            // with its own type.
            throw failure;
        } catch (Exception failure) {
            note(operation, subject, failure);
            // A checked failure from operation STACK on key x comes out as IllegalStateException
            // "STACK failed for x", carrying the original as its cause.
            throw new IllegalStateException(operation + " failed for " + subject, failure);
        }
    }

    public LegacyObject borrowed(Object raw, BooleanSupplier stillValid) {
        // A null raw gives null rather than a handle; otherwise the handle is usable only while
        // both the runtime is open and stillValid holds.
        return raw == null ? null : new Handle(raw, () -> open && stillValid.getAsBoolean());
    }

    public LegacyObject reference(Object raw) {
        // Reference handles depend only on the open flag, so they stay usable until close.
        return raw == null ? null : new Handle(raw, () -> open);
    }

    @Override
    public Object raw(LegacyObject handle) {
        // Any LegacyObject that is not a Handle record throws IllegalArgumentException.
        if (!(handle instanceof Handle value))
            throw new IllegalArgumentException("Not a handle of this runtime");
        // The check runs on every read, so a handle taken before close throws here afterwards.
        if (!value.valid().getAsBoolean()) throw new IllegalStateException("Stale legacy handle");
        return value.raw();
    }

    public void note(String operation, String subject, Throwable failure) {
        synchronized (failures) {
            // Entries read "operation subject: failure", so REGISTRY_FIND on id x gives
            // "REGISTRY_FIND x: " followed by the throwable's toString.
            failures.add(operation + " " + subject + ": " + failure);
        }
    }

    @Override
    public List<String> failures() {
        synchronized (failures) {
            // Returns a snapshot copy; notes added later do not appear in it.
            return List.copyOf(failures);
        }
    }

    @Override public Set<String> mods() { return mods; }

    @Override
    public Set<String> keys(Registry registry) {
        return call("REGISTRY_KEYS", registry.name(), () -> values.keys(registry));
    }

    @Override
    public Optional<LegacyObject> find(Registry registry, String id) {
        // A null from Values.find becomes reference(null), which is null, and so an empty
        // Optional.
        return Optional.ofNullable(reference(call("REGISTRY_FIND", id, () -> values.find(registry, id))));
    }

    @Override
    public LegacyObject stack(LegacyStack value) {
        // Unlike find, a null stack from Values comes back as a plain null.
        return reference(call("STACK", value.key(), () -> values.stack(value)));
    }

    @Override
    public LegacyStack snapshot(LegacyObject stack) {
        // raw runs first, outside the legacy context, so a stale handle throws without entering it
        // and without being noted.
        Object raw = raw(stack);
        return call("SNAPSHOT", raw.getClass().getName(), () -> values.snapshot(raw));
    }

    @Override public LegacyLanguages languages() { return installed(languages, "languages"); }

    @Override
    public LegacyHostRepresentations hostRepresentations() {
        return installed(hostRepresentations, "host representations");
    }

    @Override
    public Optional<Object> hostBlock(String id, int metadata) {
        ensureOpen();
        // Throws if host blocks were never installed; a null lookup result becomes an empty
        // Optional.
        return Optional.ofNullable(installed(hostBlocks, "host blocks").apply(id, metadata));
    }

    @Override
    public <T> T withPlayer(Object player, Function<LegacyObject, T> action) {
        ensureOpen();
        return installed(playerAccess, "player access").run(player, action);
    }

    @Override
    public Mappings mappings() { return mappings; }

    @Override public boolean isOpen() { return open; }

    /** Closing invalidates every handle and withdraws the runtime from the provider. */
    @Override
    public void close() {
        // The flag flips before removal, so every handle check fails from this point on.
        open = false;
        ApiRuntimeProvider.remove(this);
    }

    private void ensureOpen() {
        if (!open) throw new IllegalStateException("The developer runtime is closed");
    }

    private <T> T installed(T part, String name) {
        // Open is checked before presence, so after close the closed error wins over the
        // missing-part error.
        ensureOpen();
        if (part == null) throw new IllegalStateException("The developer runtime has no " + name + " yet");
        return part;
    }
}
