package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for FML's per-mod loading context: the mod's own event bus. */
public final class FMLJavaModLoadingContext {
    private static volatile FMLJavaModLoadingContext current;
    private final IEventBus modBus = new EventBus();
    public static FMLJavaModLoadingContext get() { return current; }
    public static FMLJavaModLoadingContext begin() { current = new FMLJavaModLoadingContext(); return current; }
    public IEventBus getModEventBus() { return modBus; }
}
