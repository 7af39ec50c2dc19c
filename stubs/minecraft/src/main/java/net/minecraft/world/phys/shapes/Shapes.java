package net.minecraft.world.phys.shapes;

import java.util.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1: shape factories. */
public final class Shapes {
    private static final VoxelShape EMPTY = of(List.of());
    private static final VoxelShape BLOCK = of(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private Shapes() {}
    private static VoxelShape of(List<AABB> boxes) {
        return new VoxelShape() {
            @Override public List<AABB> m_83299_() { return boxes; }
        };
    }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return of(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<AABB> boxes = new ArrayList<>(a.m_83299_());
        boxes.addAll(b.m_83299_());
        // Only concatenates the boxes, so overlaps remain, whereas Minecraft computes the union of
        // the two shapes.
        return of(List.copyOf(boxes));
    }
}
