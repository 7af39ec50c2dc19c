package org.lwjgl.opengl;

import java.util.*;

/** Stand-in for LWJGL2's GL11 as bundled with Minecraft 1.7.10: only a modelview matrix stack; other calls do nothing. */
public final class GL11 {
    public static final int GL_BLEND = 3042, GL_LIGHTING = 2896, GL_TEXTURE_2D = 3553, GL_ALPHA_TEST = 3008, GL_CULL_FACE = 2884,
        GL_SRC_ALPHA = 770, GL_ONE_MINUS_SRC_ALPHA = 771, GL_ONE = 1, GL_QUADS = 7, GL_SMOOTH = 7425, GL_FLAT = 7424, GL_GREATER = 516;
    private static final ThreadLocal<Deque<double[]>> STACK = ThreadLocal.withInitial(() -> {
        Deque<double[]> stack = new ArrayDeque<>();
        stack.push(identity());
        return stack;
    });

    private GL11() { }

    private static double[] identity() { return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }; }

    private static void multiply(double[] m) {
        double[] a = STACK.get().peek(), r = new double[16];
        for (int c = 0; c < 4; c++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++) r[c * 4 + row] += a[k * 4 + row] * m[c * 4 + k];
        System.arraycopy(r, 0, a, 0, 16);
    }

    /**
     * LWJGL's GL11 has no such method; it maps a point through the top matrix of this stub's
     * stack.
     */
    public static double[] transform(double x, double y, double z) {
        double[] m = STACK.get().peek();
        return new double[] { m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13], m[2] * x + m[6] * y + m[10] * z + m[14] };
    }

    public static void glPushMatrix() { STACK.get().push(STACK.get().peek().clone()); }
    /**
     * Popping the last matrix is skipped without notice here, while OpenGL also leaves the stack
     * as it is but raises a stack-underflow error.
     */
    public static void glPopMatrix() { if (STACK.get().size() > 1) STACK.get().pop(); }
    public static void glTranslated(double x, double y, double z) { multiply(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1 }); }
    public static void glTranslatef(float x, float y, float z) { glTranslated(x, y, z); }


}
