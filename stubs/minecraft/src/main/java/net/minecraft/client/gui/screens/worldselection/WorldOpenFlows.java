package net.minecraft.client.gui.screens.worldselection;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.levelgen.*;

/** Stand-in for Minecraft 1.20.1's world create/open flow; the world's settings live in level.properties. */
public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final Path saves;
    public WorldOpenFlows(Minecraft minecraft, Path saves) { this.minecraft = minecraft; this.saves = saves; }
    public void m_233157_(String folderName, LevelSettings settings, WorldOptions options, Function<RegistryAccess, ?> dimensions) {
        Path dir = saves.resolve(folderName);
        if (Files.exists(dir)) throw new IllegalStateException("World already exists: " + dir);
        // The returned dimensions are discarded here; Minecraft builds the world from them.
        dimensions.apply(RegistryAccess.BUILTIN);
        Properties level = new Properties();
        // Minecraft stores settings in an NBT level.dat; this stub keeps only name, game type and
        // seed.
        level.setProperty("LevelName", settings.m_46917_());
        level.setProperty("GameType", settings.m_46929_().name());
        level.setProperty("Seed", Long.toString(options.m_245499_()));
        try {
            Files.createDirectories(dir);
            try (Writer out = Files.newBufferedWriter(dir.resolve("level.properties"))) { level.store(out, "MFCL host stand-in world"); }
        } catch (IOException failure) { throw new IllegalStateException("Cannot create world " + dir, failure); }
        minecraft.joinWorld(dir, options.m_245499_());
    }
    public void m_233133_(Screen lastScreen, String folderName) {
        Path dir = saves.resolve(folderName);
        Properties level = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("level.properties"))) {
            level.load(in);
        } catch (IOException failure) { throw new IllegalStateException("Cannot open world " + dir, failure); }
        minecraft.joinWorld(dir, Long.parseLong(level.getProperty("Seed", "0")));
    }
}
