package github.com.gengyoubo.mfcl.bridge;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Records what went wrong between the host and the legacy runtime (missing mappings, legacy
 * exceptions) and which legacy event handlers are subscribed and have received an event.
 */
public final class LegacyDiagnostics {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, Finding> FINDINGS = new LinkedHashMap<>();
    private static final List<Subscription> SUBSCRIPTIONS = new ArrayList<>();
    private static final Set<String> BUSES = new LinkedHashSet<>();

    private LegacyDiagnostics() {}

    public enum Kind { MISSING_MAPPING, LEGACY_EXCEPTION }

    /** One finding per kind and subject; repeats only count up instead of logging again. */
    public record Finding(Kind kind, String subject, String detail, int count) {}

    /** One legacy handler subscribed on one legacy event bus for one event type. */
    public static final class Subscription {
        private final String bus;
        private final String handler;
        private final String event;
        private volatile boolean delivered;

        Subscription(String bus, String handler, String event) {
            this.bus = bus;
            this.handler = handler;
            this.event = event;
        }

        public boolean delivered() { return delivered; }

        @Override
        public String toString() { return handler + " for " + event + " on " + bus; }

        void deliver() { delivered = true; }
    }

    public static void missingMapping(String subject, String reason) {
        if (record(Kind.MISSING_MAPPING, subject, reason))
            LOGGER.warn("MFCL missing mapping: {} ({})", subject, reason);
    }

    public static void legacyFailure(String context, Throwable failure) {
        if (record(Kind.LEGACY_EXCEPTION, context, String.valueOf(failure)))
            LOGGER.error("MFCL legacy failure in {}", context, failure);
    }

    /** Returns true the first time the subject is seen, so callers log once per subject. */
    private static synchronized boolean record(Kind kind, String subject, String detail) {
        Finding old = FINDINGS.get(kind + " " + subject);
        FINDINGS.put(kind + " " + subject,
                new Finding(kind, subject, detail, old == null ? 1 : old.count() + 1));
        return old == null;
    }

    public static synchronized Collection<Finding> findings(Kind kind) {
        return FINDINGS.values().stream().filter(finding -> finding.kind() == kind).toList();
    }

    /**
     * Called by name from the legacy event bus (JDK types only) for each handler it registers; the
     * bus runs the returned action whenever it hands that handler an event.
     */
    public static synchronized Runnable subscribed(String bus, String handler, String event) {
        Subscription subscription = new Subscription(bus, handler, event);
        SUBSCRIPTIONS.add(subscription);
        BUSES.add(bus);
        return subscription::deliver;
    }

    public static synchronized List<Subscription> subscriptions() {
        return List.copyOf(SUBSCRIPTIONS);
    }

    /** Which legacy buses reported their handlers; none means the legacy runtime has no tracking hook. */
    public static synchronized String eventTracking() {
        return BUSES.isEmpty() ? "no legacy bus reported handlers" : "legacy buses " + BUSES;
    }
}
