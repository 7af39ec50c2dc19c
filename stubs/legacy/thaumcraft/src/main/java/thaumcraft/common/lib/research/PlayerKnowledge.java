package thaumcraft.common.lib.research;

import java.util.*;
import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: per-player research, discovered aspects with their pools, and scans. */
public class PlayerKnowledge {
    /**
     * Unlike Thaumcraft's own PlayerKnowledge, this stub keeps no warp counts for a player.
     */
    public Map<String, ArrayList<String>> researchCompleted = new HashMap<>();
    public Map<String, AspectList> aspectsDiscovered = new HashMap<>();
    public Map<String, ArrayList<String>> objectsScanned = new HashMap<>();
    public Map<String, ArrayList<String>> entitiesScanned = new HashMap<>();
    public Map<String, ArrayList<String>> phenomenaScanned = new HashMap<>();

    public AspectList getAspectsDiscovered(String player) { return aspectsDiscovered.computeIfAbsent(player, k -> new AspectList()); }

    public boolean hasDiscoveredAspect(String player, Aspect aspect) {
        AspectList list = aspectsDiscovered.get(player);
        return list != null && list.aspects.containsKey(aspect);
    }

    public boolean addDiscoveredAspect(String player, Aspect aspect) {
        return getAspectsDiscovered(player).aspects.putIfAbsent(aspect, 0) == null;
    }

    public void addAspectPool(String player, Aspect aspect, int amount) {
        addDiscoveredAspect(player, aspect);
        getAspectsDiscovered(player).add(aspect, amount);
    }

    public int getAspectPoolFor(String player, Aspect aspect) { return getAspectsDiscovered(player).getAmount(aspect); }
}
