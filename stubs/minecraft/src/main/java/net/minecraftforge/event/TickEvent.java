package net.minecraftforge.event;

import net.minecraft.server.*;
import net.minecraft.world.level.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's tick events, posted at the START and END of each tick. */
public class TickEvent extends Event {
    /**
     * Only the phase is carried, unlike Forge's tick events, which also record the tick type and
     * logical side.
     */
    public final Phase phase;
    public TickEvent(Phase phase) { this.phase = phase; }
    public enum Phase { START, END }
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;
        public ServerTickEvent(Phase phase, MinecraftServer server) { super(phase); this.server = server; }
        public MinecraftServer getServer() { return server; }
    }
    public static class LevelTickEvent extends TickEvent {
        public final Level level;
        public LevelTickEvent(Phase phase, Level level) { super(phase); this.level = level; }
    }
}
