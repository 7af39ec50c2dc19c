package net.minecraft.server.dedicated;

import java.nio.file.*;
import java.util.*;
import net.minecraft.server.*;
import net.minecraft.server.packs.*;

/** Stand-in for Minecraft 1.20.1's dedicated server. */
public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path worldDir, long seed, List<PackResources> dataPacks) { super(worldDir, seed, dataPacks); }
    @Override public boolean m_6982_() { return true; }
}
