package net.minecraft.commands.arguments.selector;

import java.util.*;
import net.minecraft.commands.*;
import net.minecraft.server.level.*;

/** Stand-in for Minecraft 1.20.1's parsed player selector (@p @a @r @s, or a player name). */
public class EntitySelector {
    private final char kind;
    private final String name;
    EntitySelector(char kind, String name) { this.kind = kind; this.name = name; }
    /**
     * Only the selector letter or a name applies; the game's selectors also take arguments such as
     * limit, distance and sort.
     */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        switch (kind) {
            case 'a': return players;
            case 's': return source.m_81373_() instanceof ServerPlayer self ? List.of(self) : List.of();
            case 'r': java.util.Collections.shuffle(players);
                return players.isEmpty() ? List.of() : List.of(players.get(0));
            case 'p': return players.stream().min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_())))
                        .map(List::of).orElse(List.of());
            default: return players.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(name)).limit(1).toList();
        }
    }
}
