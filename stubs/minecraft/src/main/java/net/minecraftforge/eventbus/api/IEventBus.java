package net.minecraftforge.eventbus.api;

import java.util.function.*;

/** Stand-in for Forge's event bus: one listener form (typed consumer) and post. */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    boolean post(Event event);
}
