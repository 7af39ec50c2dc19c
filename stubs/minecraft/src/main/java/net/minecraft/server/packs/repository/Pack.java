package net.minecraft.server.packs.repository;

import java.nio.file.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.packs.*;

/** Stand-in for Minecraft 1.20.1's pack entry in a repository. */
public class Pack {
    private final String id;
    private final ResourcesSupplier resources;
    private Pack(String id, ResourcesSupplier resources) { this.id = id; this.resources = resources; }
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        PackResources opened = resources.m_247679_(id);
        // Only directory packs are checked for pack.mcmeta here, while real Minecraft rejects any
        // pack whose metadata cannot be read.
        if (opened instanceof PathPackResources path && !Files.isRegularFile(path.root().resolve("pack.mcmeta"))) return null;
        return new Pack(id, resources);
    }
    public String m_10446_() { return id; }
    public PackResources m_10445_() { return resources.m_247679_(id); }
    public enum Position { TOP, BOTTOM }
    @FunctionalInterface public interface ResourcesSupplier { PackResources m_247679_(String id); }
}
