package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Turns atlas-bound captured geometry into per-icon geometry with UVs relative to each icon. */
public final class LegacyIconResolver {
    /** Where an icon sits in its atlas; atlas null matches any atlas. */
    public record Placement(String atlas, double minU, double minV, double maxU, double maxV) {
        boolean contains(String texture, double u, double v) {
            return (atlas == null || atlas.equals(texture))
                    && u >= minU && u <= maxU && v >= minV && v <= maxV;
        }
    }

    private LegacyIconResolver() {
    }

    /**
     * Atlas-bound faces take the icon whose rectangle holds their UV centre and are dropped when
     * none does; primitives bound to a plain texture pass unchanged.
     */
    public static List<LegacyVertexStream.Primitive> resolve(List<LegacyVertexStream.Primitive> primitives,
                                                             Map<String, ?> iconLayout) {
        Map<String, Placement> placements = new java.util.HashMap<>();
        List<LegacyVertexStream.Primitive> result = new ArrayList<>();
        for (var primitive : primitives) {
            if (!primitive.texture().contains("textures/atlas/")) {
                result.add(primitive);
                continue;
            }
            // Untextured atlas draws have no icon to name.
            if (!primitive.state().textured()) continue;
            if (placements.isEmpty()) for (var entry : iconLayout.entrySet())
                placements.put(entry.getKey(), placement(entry.getValue()));
            var vertices = primitive.vertices();
            int unit = primitive.mode() == 7 ? 4 : primitive.mode() == 4 ? 3 : vertices.size();
            String icon = null;
            List<LegacyVertexStream.Vertex> run = new ArrayList<>();
            for (int start = 0; start + unit <= vertices.size(); start += unit) {
                var face = vertices.subList(start, start + unit);
                double u = face.stream().mapToDouble(LegacyVertexStream.Vertex::u).average().orElse(0);
                double v = face.stream().mapToDouble(LegacyVertexStream.Vertex::v).average().orElse(0);
                String match = null;
                double area = Double.MAX_VALUE;
                // Icons may nest (an atlas-sized icon holds every other), so the tightest wins.
                for (var entry : placements.entrySet()) {
                    Placement p = entry.getValue();
                    double size = (p.maxU() - p.minU()) * (p.maxV() - p.minV());
                    if (p.contains(primitive.texture(), u, v) && size > 0 && size < area) {
                        match = entry.getKey();
                        area = size;
                    }
                }
                // Consecutive faces on one icon stay one primitive.
                if (!run.isEmpty() && !java.util.Objects.equals(match, icon)) {
                    result.add(new LegacyVertexStream.Primitive(primitive.mode(), icon, run, primitive.state()));
                    run = new ArrayList<>();
                }
                icon = match;
                if (match == null) continue;
                Placement p = placements.get(match);
                for (var vertex : face) run.add(new LegacyVertexStream.Vertex(vertex.x(), vertex.y(), vertex.z(),
                        (vertex.u() - p.minU()) / (p.maxU() - p.minU()),
                        (vertex.v() - p.minV()) / (p.maxV() - p.minV()), vertex.argb()));
            }
            if (!run.isEmpty()) result.add(new LegacyVertexStream.Primitive(primitive.mode(), icon, run, primitive.state()));
        }
        return List.copyOf(result);
    }

    /** Accepts a Placement or a legacy IIcon, read through its UV bounds. */
    private static Placement placement(Object value) {
        if (value instanceof Placement placement) return placement;
        try {
            Class<?> type = value.getClass();
            return new Placement(null,
                    ((Number) type.getMethod("getMinU").invoke(value)).doubleValue(),
                    ((Number) type.getMethod("getMinV").invoke(value)).doubleValue(),
                    ((Number) type.getMethod("getMaxU").invoke(value)).doubleValue(),
                    ((Number) type.getMethod("getMaxV").invoke(value)).doubleValue());
        } catch (ReflectiveOperationException | RuntimeException unreadable) {
            // An icon without bounds can match nothing.
            return new Placement(null, 0, 0, 0, 0);
        }
    }
}
