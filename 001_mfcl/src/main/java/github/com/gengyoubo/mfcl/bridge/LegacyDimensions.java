package github.com.gengyoubo.mfcl.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Legacy dimension ids against host dimension keys, with what each mirrored dimension's provider declares. */
public final class LegacyDimensions {
    /** Null fixedTime means a running day cycle. */
    public record Provider(Long fixedTime, boolean noSky, boolean surface, boolean respawn) {}

    public record Definition(String hostKey, int legacyId, String biome, Provider provider) {}

    private static final Map<String, Integer> VANILLA = Map.of(
            "minecraft:overworld", 0, "minecraft:the_nether", -1, "minecraft:the_end", 1);
    /** Host-only dimensions are numbered below this, far from the ids legacy mods register. */
    private static final int HOST_ONLY_BASE = -1_000_000;

    private final LegacyServices services;
    private final Map<String, Definition> definitions = new LinkedHashMap<>();
    private final Map<String, Integer> hostOnly = new HashMap<>();

    public LegacyDimensions(LegacyServices services) {
        this.services = services;
    }

    /**
     * Vanilla levels keep their legacy ids and mirrored ones their registered id. Any other host
     * level gets an id derived from its key, so the legacy data saved under DIM&lt;id&gt; is found
     * again after a restart; a collision moves on to the next free id.
     */
    public synchronized int legacyId(String hostKey) {
        Integer fixed = VANILLA.get(hostKey);
        if (fixed != null) return fixed;
        Definition definition = definitions.get(hostKey);
        if (definition != null) return definition.legacyId();
        Integer known = hostOnly.get(hostKey);
        if (known != null) return known;
        int id = HOST_ONLY_BASE - Math.floorMod(hostKey.hashCode(), 1 << 20);
        while (taken(id)) id--;
        hostOnly.put(hostKey, id);
        return id;
    }

    private boolean taken(int id) {
        if (hostOnly.containsValue(id) || definitions.values().stream().anyMatch(d -> d.legacyId() == id)) return true;
        try {
            return services.items().inLegacy(() -> (Boolean) services.loader()
                    .loadClass("net.minecraftforge.common.DimensionManager")
                    .getMethod("isDimensionRegistered", int.class).invoke(null, id));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot query legacy dimension " + id, e);
        }
    }

    /** Null for vanilla and host-only levels: only registered dimensions are mirrored. */
    public synchronized Definition byHostKey(String hostKey) {
        return definitions.get(hostKey);
    }

    /**
     * Mirrors a Forge-registered legacy dimension as a host level; biomeKey is the host biome the
     * level is filled with. The provider is read now, so an unregistered id fails here.
     */
    public void register(String hostKey, int legacyId, String biomeKey) throws Exception {
        if (VANILLA.containsKey(hostKey) || VANILLA.containsValue(legacyId)) {
            throw new IllegalArgumentException("Vanilla dimensions are not mirrored: " + hostKey + " / " + legacyId);
        }
        Provider provider = services.items().inLegacy(() -> describe(legacyId));
        synchronized (this) {
            for (Definition other : definitions.values()) {
                if (other.legacyId() == legacyId && !other.hostKey().equals(hostKey)) {
                    throw new IllegalArgumentException("Legacy dimension " + legacyId + " is already " + other.hostKey());
                }
            }
            definitions.put(hostKey, new Definition(hostKey, legacyId, biomeKey, provider));
        }
    }

    public synchronized List<Definition> definitions() {
        return List.copyOf(definitions.values());
    }

    private Provider describe(int id) throws Exception {
        ClassLoader loader = services.loader();
        Class<?> manager = loader.loadClass("net.minecraftforge.common.DimensionManager");
        if (!(Boolean) manager.getMethod("isDimensionRegistered", int.class).invoke(null, id)) {
            throw new IllegalArgumentException("Legacy dimension " + id + " is not registered");
        }
        Object provider = manager.getMethod("createProviderFor", int.class).invoke(null, id);
        Class<?> type = loader.loadClass("net.minecraft.world.WorldProvider");
        // Legacy providers set their sky flag in the protected chunk manager setup, which normally
        // runs as a world attaches. Providers that need that world for it keep their constructor
        // flags.
        var setup = type.getDeclaredMethod("func_76572_b");
        setup.setAccessible(true);
        try {
            setup.invoke(provider);
        } catch (java.lang.reflect.InvocationTargetException needsWorld) {
            // The sky flag stays as constructed.
        }
        var angle = type.getMethod("func_76563_a", long.class, float.class);
        float first = (Float) angle.invoke(provider, 0L, 0F);
        boolean fixed = true;
        for (long time = 3000L; time < 24000L && fixed; time += 3000L) {
            fixed = (Float) angle.invoke(provider, time, 0F) == first;
        }
        return new Provider(fixed ? fixedTime(first) : null, type.getField("field_76576_e").getBoolean(provider),
                (Boolean) type.getMethod("func_76569_d").invoke(provider),
                (Boolean) type.getMethod("func_76567_e").invoke(provider));
    }

    /** The time of day whose celestial angle, by the formula both games share, is closest to angle. */
    private static long fixedTime(float angle) {
        long best = 0L;
        double distance = Double.MAX_VALUE;
        for (int time = 0; time < 24000; time++) {
            double f = time / 24000.0 - 0.25;
            if (f < 0) f++;
            double value = f + ((1.0 - (Math.cos(f * Math.PI) + 1.0) / 2.0) - f) / 3.0;
            if (Math.abs(value - angle) < distance) {
                distance = Math.abs(value - angle);
                best = time;
            }
        }
        return best;
    }
}
