package net.minecraft.client.server;

import java.nio.file.*;
import java.util.*;
import net.minecraft.server.*;
import net.minecraft.server.packs.*;

/** Stand-in for Minecraft 1.20.1's single-player server. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir, long seed, List<PackResources> dataPacks) { super(worldDir, seed, dataPacks); }
    @Override public boolean m_6982_() { return false; }
}
