package net.minecraft.client.renderer;

import java.lang.invoke.*;
import java.util.*;

/** Stand-in glue: hands draws, texture binds and text to MFCL's capture hook (bridge.LegacyVertexStream) when the mod is present. */
public final class CaptureHook {
    private static final MethodHandle DRAW = find("draw", MethodType.methodType(void.class, int.class, int.class,
        double[].class, double[].class, int[].class, int.class));
    private static final MethodHandle TEXTURE = find("texture", MethodType.methodType(void.class, String.class));
    private static final MethodHandle TEXT = find("text", MethodType.methodType(void.class, String.class,
        double.class, double.class, int.class, boolean.class));

    private CaptureHook() { }

    private static MethodHandle find(String name, MethodType type) {
        try {
            return MethodHandles.publicLookup().findStatic(Class.forName("github.com.gengyoubo.mfcl.bridge.LegacyVertexStream",
                true, CaptureHook.class.getClassLoader()), name, type);
        } catch (ReflectiveOperationException | LinkageError absent) { return null; }
    }

    public static void draw(int mode, List<double[]> rows, boolean textured) {
        if (DRAW == null || rows.isEmpty()) return;
        int n = rows.size();
        double[] xyz = new double[n * 3], uv = textured ? new double[n * 2] : null;
        int[] argb = new int[n];
        for (int i = 0; i < n; i++) {
            double[] r = rows.get(i);
            xyz[i * 3] = r[0]; xyz[i * 3 + 1] = r[1]; xyz[i * 3 + 2] = r[2];
            if (uv != null) { uv[i * 2] = r[3]; uv[i * 2 + 1] = r[4]; }
            argb[i] = (int) (long) r[5];
        }
        call(DRAW, mode, n, xyz, uv, argb, (int) rows.get(n - 1)[6]);
    }

    public static void texture(String resource) { if (TEXTURE != null) call(TEXTURE, resource); }

    public static void text(String s, int x, int y, int color, boolean shadow) {
        if (TEXT != null) call(TEXT, s, (double) x, (double) y, (color & 0xFF000000) == 0 ? color | 0xFF000000 : color, shadow);
    }

    private static void call(MethodHandle h, Object... args) {
        try {
            h.invokeWithArguments(args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) { throw new RuntimeException(t); }
    }
}
