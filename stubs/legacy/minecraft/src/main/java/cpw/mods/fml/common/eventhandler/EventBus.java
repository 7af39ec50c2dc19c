package cpw.mods.fml.common.eventhandler;

import java.lang.invoke.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;

/** Stand-in for FML 1.7.10: delivers each posted event to the @SubscribeEvent methods taking its type. */
public class EventBus {
    private static final MethodHandle SUBSCRIBED = subscribedHook();
    private record Listener(Object target, Method method, Runnable delivered) { }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }
    public EventBus() { this("EventBus"); }

    private static MethodHandle subscribedHook() {
        try {
            return MethodHandles.publicLookup().findStatic(Class.forName("github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics", true,
                EventBus.class.getClassLoader()), "subscribed", MethodType.methodType(Runnable.class, String.class, String.class, String.class));
        } catch (ReflectiveOperationException | LinkageError absent) { return null; }
    }

    private Runnable report(Object target, Class<?> event) {
        if (SUBSCRIBED == null) return null;
        try {
            return (Runnable) SUBSCRIBED.invoke(name, target.getClass().getName(), event.getName());
        } catch (Throwable failure) { return null; }
    }

    /**
     * Twice-registered objects get duplicate listeners, and badly shaped methods are skipped; FML
     * ignores the repeat and throws on the method.
     */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                listeners.add(new Listener(target, method, report(target, method.getParameterTypes()[0])));
        }
    }

    /**
     * Runs in registration order; FML orders listeners by priority.
     */
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
            if (listener.delivered != null) listener.delivered.run();
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException failure) {
                throw failure.getCause() instanceof RuntimeException r ? r : new RuntimeException(failure.getCause());
            } catch (IllegalAccessException failure) { throw new IllegalStateException(failure); }
        }
        return event.isCanceled();
    }
}
