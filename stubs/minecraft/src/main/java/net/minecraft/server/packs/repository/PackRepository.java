package net.minecraft.server.packs.repository;

import java.util.*;

/** Stand-in for Minecraft 1.20.1's pack repository: every pack its sources offer, by id. */
public class PackRepository {
    private final List<RepositorySource> sources;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    public PackRepository(List<RepositorySource> sources) { this.sources = List.copyOf(sources); }
    public void m_10506_() {
        available.clear();
        for (RepositorySource source : sources) source.m_7686_(pack -> available.put(pack.m_10446_(), pack));
    }
    public List<Pack> m_10519_() { return new ArrayList<>(available.values()); }
}
