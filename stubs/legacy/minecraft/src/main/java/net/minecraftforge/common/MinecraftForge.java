package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.*;

/** Stand-in for Forge 1.7.10: the game event bus. */
public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus("MinecraftForge.EVENT_BUS");
}
