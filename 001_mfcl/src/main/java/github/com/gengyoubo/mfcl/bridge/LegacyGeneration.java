package github.com.gengyoubo.mfcl.bridge;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/** Runs legacy chunk population (chunk generator, then FML world generators) for mirrored dimensions. */
public final class LegacyGeneration {
    private final LegacyServices services;
    /** One legacy chunk generator per host level, dropped by forget when the level unloads. */
    private final Map<Object, Object> generators = Collections.synchronizedMap(new IdentityHashMap<>());

    public LegacyGeneration(LegacyServices services) {
        this.services = services;
    }

    public void populate(Object level, int chunkX, int chunkZ) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Object world = services.worlds().bound(level);
            Class<?> worldType = loader.loadClass("net.minecraft.world.World");
            Class<?> chunkProvider = loader.loadClass("net.minecraft.world.chunk.IChunkProvider");
            Object generator = generators.get(level);
            if (generator == null) {
                Object provider = worldType.getField("field_73011_w").get(world);
                generator = loader.loadClass("net.minecraft.world.WorldProvider")
                        .getMethod("func_76555_c").invoke(provider);
                generators.put(level, generator);
            }
            chunkProvider.getMethod("func_73153_a", chunkProvider, int.class, int.class)
                    .invoke(generator, generator, chunkX, chunkZ);
            // The bound world has no chunk provider of its own, so the generator stands for both.
            loader.loadClass("cpw.mods.fml.common.registry.GameRegistry")
                    .getMethod("generateWorld", int.class, int.class, worldType, chunkProvider, chunkProvider)
                    .invoke(null, chunkX, chunkZ, world, generator, generator);
            return null;
        });
    }

    public void forget(Object level) {
        generators.remove(level);
    }
}
