package cpw.mods.fml.common;

import java.util.*;

/** Stand-in for FML 1.7.10: keeps each mod's failures from its state events. */
public class LoadController {
    private final ErrorMap errors = new ErrorMap();

    public static class ErrorMap {
        private final Map<Object, List<Throwable>> byMod = new HashMap<>();

        public synchronized List<Throwable> get(Object modId) { return byMod.computeIfAbsent(modId, k -> new ArrayList<>()); }
        public synchronized void put(Object modId, Throwable failure) { get(modId).add(failure); }
        public synchronized boolean isEmpty() { return byMod.values().stream().allMatch(List::isEmpty); }
    }

    public ErrorMap errors() { return errors; }
}
