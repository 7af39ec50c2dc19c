package net.minecraft.server.level;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraft.world.level.chunk.*;

/** Stand-in for Minecraft 1.20.1: sends chunk data to the players watching it (through its listeners here). */
public class ChunkMap {
    public final List<Consumer<ChunkAccess>> biomeListeners = new CopyOnWriteArrayList<>();
    public void m_274524_(List<ChunkAccess> chunks) {
        for (ChunkAccess chunk : chunks) { biomeListeners.forEach(listener -> listener.accept(chunk)); }
    }
}
