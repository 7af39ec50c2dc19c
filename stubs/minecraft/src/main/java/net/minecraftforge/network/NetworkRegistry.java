package net.minecraftforge.network;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraft.resources.*;
import net.minecraftforge.network.simple.*;

/** Stand-in for Forge's channel registry. */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();
    private NetworkRegistry() {}
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        String current = version.get();
        if (!clientAccepted.test(current) || !serverAccepted.test(current)) {
            throw new IllegalStateException("Channel " + name + " rejects its own version " + current);
        }
        // A repeated name returns the existing channel here; Forge throws on a duplicate name.
        return CHANNELS.computeIfAbsent(name, SimpleChannel::new);
    }
}
