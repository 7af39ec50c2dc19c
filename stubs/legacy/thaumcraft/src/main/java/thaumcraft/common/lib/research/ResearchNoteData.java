package thaumcraft.common.lib.research;

import java.util.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.lib.utils.*;

/** Stand-in for Thaumcraft 4: a research note's hex grid (type 0 empty, 1 given root, 2 placed by the player). */
public class ResearchNoteData {
    public static class HexEntry {
        public Aspect aspect;
        public int type;

        public HexEntry(Aspect aspect, int type) { this.aspect = aspect; this.type = type; }
    }

    public String key;
    public int color;
    public boolean complete;
    public final Map<String, HexEntry> hexEntries = new LinkedHashMap<>();
    public final Map<String, HexUtils.Hex> hexes = new LinkedHashMap<>();
}
