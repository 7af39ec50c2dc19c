package net.minecraft.server.packs.resources;

import java.util.stream.*;
import net.minecraft.server.packs.*;

/** Stand-in for Minecraft 1.20.1's resource manager: the packs resources are read from. */
public interface ResourceManager { Stream<PackResources> m_7536_(); }
