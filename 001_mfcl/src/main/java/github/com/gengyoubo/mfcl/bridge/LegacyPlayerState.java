package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The per-mod player-state hooks: world-scoped state, player setup, NBT sections and sync. */
public final class LegacyPlayerState {
    /** One mod's player state; save and load read and write its own section of the player NBT. */
    public interface Hooks {
        String id();

        AutoCloseable enter(Object world) throws Exception;

        void initialize(Object player) throws Exception;

        void save(Object player, Object legacyNbt) throws Exception;

        void load(Object player, Object legacyNbt) throws Exception;

        void synchronize(Object player) throws Exception;
    }

    private final LegacyServices services;
    private final List<Hooks> hooks = new CopyOnWriteArrayList<>();

    public LegacyPlayerState(LegacyServices services) {
        this.services = services;
    }

    /** Hook ids are unique; a second registration under the same id is refused. */
    public void register(Hooks hook) {
        for (Hooks known : hooks)
            if (known.id().equals(hook.id())) throw new IllegalStateException("Duplicate player state " + hook.id());
        hooks.add(hook);
    }

    /**
     * Enters every hook's state for the world in registration order; closing leaves them in
     * reverse. When one enter fails, those already entered are left again before it propagates.
     */
    public AutoCloseable enter(Object world) throws Exception {
        return services.items().inLegacy(() -> {
            Deque<AutoCloseable> entered = new ArrayDeque<>();
            try {
                for (Hooks hook : hooks) {
                    AutoCloseable scope = hook.enter(world);
                    if (scope != null) entered.push(scope);
                }
            } catch (Exception | Error failure) {
                close(entered, failure);
                throw failure;
            }
            return () -> services.items().inLegacy(() -> {
                close(entered, null);
                return null;
            });
        });
    }

    /** Closes innermost first; the first close failure is thrown after all have been closed. */
    private static void close(Deque<AutoCloseable> entered, Throwable pending) throws Exception {
        Exception first = null;
        while (!entered.isEmpty()) {
            try {
                entered.pop().close();
            } catch (Exception failure) {
                if (pending != null) pending.addSuppressed(failure);
                else if (first == null) first = failure;
                else first.addSuppressed(failure);
            }
        }
        if (first != null) throw first;
    }

    public void initialize(Object player) throws Exception {
        services.items().inLegacy(() -> {
            for (Hooks hook : hooks) hook.initialize(player);
            return null;
        });
    }

    public void synchronize(Object player) throws Exception {
        services.items().inLegacy(() -> {
            for (Hooks hook : hooks) hook.synchronize(player);
            return null;
        });
    }

    /** Lets every hook write its section into the player's NBT. */
    void save(Object player, Object nbt) throws Exception {
        for (Hooks hook : hooks) hook.save(player, nbt);
    }

    /** Lets every hook read its section back from the player's NBT. */
    void load(Object player, Object nbt) throws Exception {
        for (Hooks hook : hooks) hook.load(player, nbt);
    }
}
