package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1: the data packs and features of a world (the stand-in has only the default). */
public final class WorldDataConfiguration {
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();
    private WorldDataConfiguration() {}
}
