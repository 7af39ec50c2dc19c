package net.minecraft.client.multiplayer;

import java.util.function.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: the client's copy of a dimension (kept in step through the server level's listeners). */
public class ClientLevel extends Level {
    private boolean disconnected;
    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, true, seed); }
    public void m_104726_(BooleanSupplier hasTime) { gameTime++; dayTime++; tickBlockEntities(); tickEntities(); }
    public void setTime(long gameTime, long dayTime) { this.gameTime = gameTime; this.dayTime = dayTime; }
    public void m_7462_() { disconnected = true; allEntities().forEach(this::removeEntity); }
}
