package net.minecraftforge.eventbus;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's bus: delivers each posted event to the listeners whose parameter type accepts it. */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    @Override public <T extends Event> void addListener(Consumer<T> listener) { listeners.add(new Listener(listener)); }
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"}) public boolean post(Event event) {
        // A listener's event type is learned by trying each event and caching whether a
        // ClassCastException arose at the call, unlike Forge, which reads the consumer's type
        // argument.
        for (Listener listener : listeners) {
            Boolean accepts = listener.accepts.get(event.getClass());
            if (accepts == Boolean.FALSE) continue;
            try {
                ((Consumer) listener.consumer).accept(event);
                if (accepts == null) listener.accepts.put(event.getClass(), true);
            } catch (ClassCastException failure) {
                if (accepts != null || !atBoundary(failure, listener)) throw failure;
                listener.accepts.put(event.getClass(), false);
            }
        }
        // Always false, unlike Forge, which reports whether the event was cancelled; this stub has
        // no cancellation.
        return false;
    }
    private static boolean atBoundary(ClassCastException failure, Listener listener) {
        StackTraceElement[] trace = failure.getStackTrace();
        if (trace.length == 0) return true;
        String top = trace[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.contains("$$Lambda")
                || top.equals(listener.consumer.getClass().getName()) && trace[0].getMethodName().equals("accept");
    }
    private static final class Listener {
        final Consumer<?> consumer;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();
        Listener(Consumer<?> consumer) { this.consumer = consumer; }
    }
}
