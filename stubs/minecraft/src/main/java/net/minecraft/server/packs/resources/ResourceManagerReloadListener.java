package net.minecraft.server.packs.resources;

/** Stand-in for Minecraft 1.20.1's reload listener that runs in one step with the new resources. */
@FunctionalInterface public interface ResourceManagerReloadListener extends PreparableReloadListener { void m_6213_(ResourceManager manager); }
