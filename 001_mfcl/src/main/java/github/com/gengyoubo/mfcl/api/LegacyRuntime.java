package github.com.gengyoubo.mfcl.api;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/** The developer API onto the running legacy (1.7.10) environment, as another mod sees it. */
public interface LegacyRuntime {
    /** The legacy registries a caller can query. */
    enum Registry { ITEM, BLOCK }

    /** Converts host objects to legacy handles and back under a mapping id such as "mfcl:item_stack". */
    interface Mappings {
        <H> LegacyObject toLegacy(String id, H host);

        <H> H toHost(String id, LegacyObject value);
    }

    /** Ids of the legacy mods this runtime booted. */
    Set<String> mods();

    /** A sorted snapshot of the ids in a legacy registry. */
    Set<String> keys(Registry registry);

    /** The live legacy item or block under id, empty when the registry has none. */
    Optional<LegacyObject> find(Registry registry, String id);

    /** Materializes a live legacy ItemStack. */
    LegacyObject stack(LegacyStack value);

    /** Reads a live legacy ItemStack back into a value. */
    LegacyStack snapshot(LegacyObject stack);

    /** The raw legacy object behind a handle; throws once a borrowed handle has gone stale. */
    Object raw(LegacyObject handle);

    LegacyLanguages languages();

    LegacyHostRepresentations hostRepresentations();

    /** The host BlockState that mirrors a legacy block, empty when the content is unsupported. */
    Optional<Object> hostBlock(String id, int metadata);

    /** Runs action as the legacy actor of a ServerPlayer, on that player's server thread. */
    <T> T withPlayer(Object player, Function<LegacyObject, T> action);

    Mappings mappings();

    /** Operation, subject and message of each failure this runtime noted, oldest first. */
    List<String> failures();

    boolean isOpen();
}
