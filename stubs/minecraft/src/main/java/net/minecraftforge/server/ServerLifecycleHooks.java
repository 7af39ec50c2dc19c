package net.minecraftforge.server;

import net.minecraft.server.*;

/** Stand-in for Forge's server lifecycle access: the running server, if any. */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;
    private ServerLifecycleHooks() {}
    public static MinecraftServer getCurrentServer() { return current; }
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
