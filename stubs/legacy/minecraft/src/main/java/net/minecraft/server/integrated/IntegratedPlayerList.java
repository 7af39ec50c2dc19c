package net.minecraft.server.integrated;

import net.minecraft.server.management.*;

/** Stand-in for Minecraft 1.7.10: the single-player player list. */
public class IntegratedPlayerList extends ServerConfigurationManager {
    public IntegratedPlayerList(IntegratedServer server) { super(server); }
}
