package net.minecraftforge.common;

import java.util.*;
import net.minecraft.world.*;

/** Stand-in for Forge 1.7.10: provider types and dimension ids. */
public class DimensionManager {
    /**
     * Only provider type 0 and dimension 0 are set up at class load in this stub, while Forge also
     * registers the Nether (-1) and the End (1).
     */
    private static final Map<Integer, Class<? extends WorldProvider>> providers = new HashMap<>();
    private static final Map<Integer, Integer> dimensions = new HashMap<>();

    static { registerProviderType(0, WorldProviderSurface.class, true); registerDimension(0, 0); }

    /**
     * keepLoaded is ignored in this stub; Forge keeps it as the type's keep-loaded setting.
     */
    public static boolean registerProviderType(int id, Class<? extends WorldProvider> provider, boolean keepLoaded) {
        if (providers.containsKey(id)) return false;
        providers.put(id, provider);
        return true;
    }

    public static void registerDimension(int id, int providerType) {
        if (!providers.containsKey(providerType)) throw new IllegalArgumentException("Failed to register dimension for id " + id + ", provider type " + providerType + " does not exist");
        if (dimensions.containsKey(id)) throw new IllegalArgumentException("Failed to register dimension for id " + id + ", One is already registered");
        dimensions.put(id, providerType);
    }

    public static boolean isDimensionRegistered(int id) { return dimensions.containsKey(id); }

    public static WorldProvider createProviderFor(int id) {
        if (!dimensions.containsKey(id)) throw new RuntimeException("No WorldProvider bound for dimension " + id);
        try {
            WorldProvider provider = providers.get(dimensions.get(id)).getConstructor().newInstance();
            provider.field_76574_g = id;
            return provider;
        } catch (ReflectiveOperationException failure) {
            throw new RuntimeException("Cannot create provider for dimension " + id, failure);
        }
    }
}
