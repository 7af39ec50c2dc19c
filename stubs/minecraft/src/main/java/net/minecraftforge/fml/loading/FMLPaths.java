package net.minecraftforge.fml.loading;

import java.nio.file.*;

/** Stand-in for FML's well-known paths, resolved against the game directory the launcher sets. */
public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");
    private static volatile Path gameDir = Path.of(".").toAbsolutePath().normalize();
    private final String relative;
    FMLPaths(String relative) { this.relative = relative; }
    public static void setup(Path gameDirectory) { gameDir = gameDirectory.toAbsolutePath().normalize(); }
    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
}
