package thaumcraft.common.lib.utils;

import java.util.*;

/** Stand-in for Thaumcraft 4: axial hex coordinates for research notes. */
public class HexUtils {
    static final int[][] NEIGHBOURS = { { 1, 0 }, { 1, -1 }, { 0, -1 }, { -1, 0 }, { -1, 1 }, { 0, 1 } };

    public static class Hex {
        public final int q, r;

        public Hex(int q, int r) { this.q = q; this.r = r; }

        public List<Hex> neighbours() {
            List<Hex> out = new ArrayList<>();
            for (int[] d : NEIGHBOURS) out.add(new Hex(q + d[0], r + d[1]));
            return out;
        }

        public int ring() { return (Math.abs(q) + Math.abs(r) + Math.abs(-q - r)) / 2; }

        @Override public String toString() { return q + ":" + r; }
        @Override public boolean equals(Object o) { return o instanceof Hex h && h.q == q && h.r == r; }
        @Override public int hashCode() { return 31 * q + r; }
    }

    public static Map<String, Hex> generateHexes(int radius) {
        Map<String, Hex> out = new LinkedHashMap<>();
        for (int q = -radius; q <= radius; q++)
            for (int r = Math.max(-radius, -q - radius); r <= Math.min(radius, -q + radius); r++) out.put(q + ":" + r, new Hex(q, r));
        return out;
    }
}
