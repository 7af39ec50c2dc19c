package net.minecraft.server.packs.repository;

import java.util.function.*;

/** Stand-in for Minecraft 1.20.1's pack finder. */
@FunctionalInterface public interface RepositorySource { void m_7686_(Consumer<Pack> onLoad); }
