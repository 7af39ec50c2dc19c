package net.minecraft.server;

import java.util.*;
import net.minecraft.command.*;
import net.minecraft.server.management.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the server with its command table, player list and worlds. */
public class MinecraftServer {
    private static MinecraftServer field_71309_l;
    private CommandHandler field_71321_q = new CommandHandler();
    private ServerConfigurationManager field_71318_t;
    public final Map<Integer, WorldServer> worlds = new HashMap<>();

    public MinecraftServer() { field_71309_l = this; }

    public static MinecraftServer func_71276_C() { return field_71309_l; }
    public CommandHandler getCommandManager() { return field_71321_q; }
    public ServerConfigurationManager func_71203_ab() { return field_71318_t; }
    /**
     * Gives null for a dimension not in worlds, while Forge loads it on demand.
     */
    public WorldServer func_71218_a(int dimension) { return worlds.get(dimension); }
}
