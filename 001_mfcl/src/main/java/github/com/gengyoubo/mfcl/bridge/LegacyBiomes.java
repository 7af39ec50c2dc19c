package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maps host biome keys to legacy BiomeGenBase objects and back, and keeps the mod biomes adapters register. */
public final class LegacyBiomes {
    /**
     * Host biome path and the legacy biome id that stands for it. The first key listed for an id
     * is the one a legacy biome maps back to; ids 128 and up are the legacy mutated variants.
     */
    private static final String TABLE = "ocean=0,plains=1,desert=2,windswept_hills=3,forest=4,taiga=5,"
            + "swamp=6,river=7,nether_wastes=8,the_end=9,frozen_ocean=10,frozen_river=11,snowy_plains=12,"
            + "frozen_peaks=13,mushroom_fields=14,beach=16,jungle=21,sparse_jungle=23,deep_ocean=24,"
            + "stony_shore=25,snowy_beach=26,birch_forest=27,dark_forest=29,snowy_taiga=30,"
            + "old_growth_pine_taiga=32,windswept_forest=34,savanna=35,savanna_plateau=36,badlands=37,"
            + "wooded_badlands=38,sunflower_plains=129,windswept_gravelly_hills=131,flower_forest=132,"
            + "ice_spikes=140,old_growth_birch_forest=155,old_growth_spruce_taiga=160,windswept_savanna=163,"
            + "eroded_badlands=165,mangrove_swamp=6,bamboo_jungle=21,meadow=1,cherry_grove=4,grove=30,"
            + "snowy_slopes=12,jagged_peaks=13,stony_peaks=3,warm_ocean=0,lukewarm_ocean=0,cold_ocean=0,"
            + "deep_lukewarm_ocean=24,deep_cold_ocean=24,deep_frozen_ocean=10,dripstone_caves=1,lush_caves=1,"
            + "deep_dark=1,the_void=1,warped_forest=8,crimson_forest=8,soul_sand_valley=8,basalt_deltas=8,"
            + "end_highlands=9,end_midlands=9,small_end_islands=9,end_barrens=9,"
            // Legacy hill and shore variants have no host biome of their own; they map back only.
            + "mushroom_fields=15,desert=17,forest=18,taiga=19,windswept_hills=20,jungle=22,birch_forest=28,"
            + "snowy_taiga=31,old_growth_pine_taiga=33,badlands=39";
    private static final Map<String, Integer> TO_LEGACY = new HashMap<>();
    private static final Map<Integer, String> TO_HOST = new HashMap<>();
    private static final int PLAINS = 1;

    static {
        for (String row : TABLE.split(",")) {
            String[] pair = row.split("=");
            int id = Integer.parseInt(pair[1]);
            TO_LEGACY.putIfAbsent("minecraft:" + pair[0], id);
            TO_HOST.putIfAbsent(id, "minecraft:" + pair[0]);
        }
    }

    /**
     * A registered mod biome with the properties its datapack biome is written from. grassColor
     * and foliageColor are null unless the legacy biome class overrides them; the host then derives
     * them from temperature and rainfall as the legacy base class did.
     */
    public record Definition(String hostKey, Object legacy, int weight, String name, float temperature,
                             float rainfall, boolean rain, boolean snow, int waterColor,
                             Integer grassColor, Integer foliageColor) {}

    private final LegacyClientData items;
    private final Map<String, Definition> registered = new LinkedHashMap<>();
    private final Map<Object, String> keys = new IdentityHashMap<>();
    private Method byId;

    public LegacyBiomes(LegacyClientData items) {
        this.items = items;
    }

    /**
     * Registered host keys give their mod biome. Host keys without a legacy counterpart (other
     * mods' biomes) read as plains, the same default LegacyBlockRendering.View uses.
     */
    public synchronized Object resolve(String hostKey) {
        Definition definition = registered.get(hostKey);
        if (definition != null) return definition.legacy();
        int id = TO_LEGACY.getOrDefault(hostKey, PLAINS);
        try {
            if (byId == null) byId = items.loader().loadClass("net.minecraft.world.biome.BiomeGenBase")
                    .getMethod("func_150568_d", int.class);
            Object biome = byId.invoke(null, id);
            // A mutated variant the legacy runtime lacks falls back to its base biome.
            if (biome == null && id >= 128) biome = byId.invoke(null, id - 128);
            if (biome == null) throw new IllegalStateException("Legacy runtime has no biome " + id + " for " + hostKey);
            return biome;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot resolve legacy biome for " + hostKey, e);
        }
    }

    /** The host key for a legacy biome; a legacy biome no host biome stands for is refused. */
    public synchronized String key(Object legacyBiome) {
        String known = keys.get(legacyBiome);
        if (known != null) return known;
        try {
            int id = legacyBiome.getClass().getField("field_76756_M").getInt(legacyBiome);
            String host = TO_HOST.get(id);
            if (host == null && id >= 128) host = TO_HOST.get(id - 128);
            if (host == null) throw new IllegalArgumentException("Legacy biome " + id + " has no host biome");
            return host;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read legacy biome id", e);
        }
    }

    /** Registers a mod biome under a host id; weight is its share when replacing overworld land. */
    public void register(String hostId, Object legacyBiome, int weight) throws Exception {
        Definition definition = items.inLegacy(() -> {
            Class<?> type = items.loader().loadClass("net.minecraft.world.biome.BiomeGenBase");
            int multiplier = type.getField("field_76759_H").getInt(legacyBiome);
            // The legacy value multiplies the water texture; the host expects the final colour, so
            // it scales the default host water colour channel by channel.
            int water = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                water |= (((0x3F76E4 >> shift) & 0xFF) * ((multiplier >> shift) & 0xFF) / 0xFF) << shift;
            }
            return new Definition(hostId, legacyBiome, weight,
                    (String) type.getField("field_76791_y").get(legacyBiome),
                    type.getField("field_76750_F").getFloat(legacyBiome),
                    type.getField("field_76751_G").getFloat(legacyBiome),
                    (Boolean) type.getMethod("func_76738_d").invoke(legacyBiome),
                    (Boolean) type.getMethod("func_76746_c").invoke(legacyBiome), water,
                    color(type, legacyBiome, "func_150558_b"), color(type, legacyBiome, "func_150571_c"));
        });
        synchronized (this) {
            registered.put(hostId, definition);
            keys.put(legacyBiome, hostId);
        }
    }

    private static Integer color(Class<?> base, Object biome, String method) throws Exception {
        Method color = biome.getClass().getMethod(method, int.class, int.class, int.class);
        return color.getDeclaringClass() == base ? null : (Integer) color.invoke(biome, 0, 64, 0);
    }

    /** Registration order; a snapshot, so later registrations do not change it. */
    public synchronized List<Definition> definitions() {
        return List.copyOf(registered.values());
    }
}
