package net.minecraftforge.event;

import java.util.*;
import net.minecraft.server.packs.*;
import net.minecraft.server.packs.repository.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's pack finder event, posted once per pack type. */
public class AddPackFindersEvent extends Event {
    private final PackType type;
    private final List<RepositorySource> sources;
    public AddPackFindersEvent(PackType type, List<RepositorySource> sources) { this.type = type; this.sources = sources; }
    public PackType getPackType() { return type; }
    public void addRepositorySource(RepositorySource source) { sources.add(source); }
}
