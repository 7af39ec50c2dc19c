package net.minecraft.server.players;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import net.minecraft.nbt.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.server.network.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.entity.player.*;

/** Stand-in for Minecraft 1.20.1's player list: online players, their connections and saved player files (SNBT). */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerGamePacketListenerImpl> connections = new ConcurrentHashMap<>();
    public PlayerList(MinecraftServer server) { this.server = server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) { if (player.m_20148_().equals(id)) return player; }
        return null;
    }
    public ServerGamePacketListenerImpl connection(ServerPlayer player) { return connections.get(player.m_20148_()); }
    /**
     * Real Minecraft stores compressed binary NBT as <uuid>.dat, while this stub uses SNBT text.
     */
    private Path file(UUID id) { return server.worldDirectory().resolve("playerdata").resolve(id + ".snbt"); }
    public void m_11261_(ServerGamePacketListenerImpl connection, ServerPlayer player) {
        Path file = file(player.m_20148_());
        if (Files.isRegularFile(file)) {
            // Unreadable data throws here, while real Minecraft logs a warning and lets the player
            // join with default data.
            try {
                player.m_20258_(TagParser.m_129359_(Files.readString(file)));
            } catch (Exception unreadable) { throw new IllegalStateException("Cannot read player data " + file, unreadable); }
        }
        players.add(player);
        connections.put(player.m_20148_(), connection);
        player.m_284548_().m_8834_(player);
        connection.sync();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        m_6765_(player);
        players.remove(player);
        connections.remove(player.m_20148_());
        player.m_9236_().removeEntity(player);
    }
    protected void m_6765_(ServerPlayer player) {
        Path file = file(player.m_20148_());
        // Write failures throw here, while real saving only logs a warning.
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, player.m_20240_(new CompoundTag()).toString());
        } catch (IOException failure) { throw new IllegalStateException("Cannot write player data " + file, failure); }
    }
    public void tick() { connections.values().forEach(ServerGamePacketListenerImpl::sync); }
    public void m_11302_() { players.forEach(this::m_6765_); }
}
