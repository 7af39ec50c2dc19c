package com.mojang.blaze3d.vertex;

import java.util.*;
import org.joml.*;

/** Stand-in for blaze3d's matrix stack. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();
    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }
    public void m_85836_() { Pose last = poses.getLast(); poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal))); }
    public void m_85849_() { if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow"); poses.removeLast(); }
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }
    public void m_85841_(float x, float y, float z) {
        Pose last = poses.getLast();
        last.pose.scale(x, y, z);
        // Scales normals by plain reciprocals, whereas Minecraft keeps them for uniform positive
        // scales and otherwise adds an inverse-cube-root factor.
        if (x != 0 && y != 0 && z != 0) last.normal.scale(1 / x, 1 / y, 1 / z);
    }
    public void m_252781_(Quaternionf rotation) { Pose last = poses.getLast(); last.pose.rotate(rotation); last.normal.rotate(rotation); }
    public Pose m_85850_() { return poses.getLast(); }
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
