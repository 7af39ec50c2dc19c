package net.minecraft.server.packs;

import java.nio.file.*;

/** Stand-in for Minecraft 1.20.1's pack read from a directory. */
public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    public PathPackResources(String name, Path root, boolean isBuiltin) { this.name = name; this.root = root; }
    public Path root() { return root; }
}
