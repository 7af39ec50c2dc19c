package net.minecraftforge.common;

import net.minecraftforge.eventbus.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's game event bus holder. */
public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
    private MinecraftForge() {}
}
