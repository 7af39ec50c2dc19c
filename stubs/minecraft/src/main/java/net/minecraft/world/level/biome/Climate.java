package net.minecraft.world.level.biome;

/** Stand-in for Minecraft 1.20.1: climate noise, quantized to longs (value * 10000). */
public final class Climate {
    private Climate() {}
    public static float m_186796_(long quantized) { return quantized / 10000.0f; }
    public static long m_186779_(float value) { return (long) (value * 10000.0f); }
    public record TargetPoint(long f_187008_) {}
    public interface Sampler {
        TargetPoint m_183445_(int x, int y, int z);
        /**
         * The real Sampler is a density-function record without this factory, which here blends
         * hashed corners on a 64-block grid.
         */
        static Sampler of(long seed) {
            return (x, y, z) -> {
                double fx = x / 64.0;
                double fz = z / 64.0;
                int x0 = (int) Math.floor(fx);
                int z0 = (int) Math.floor(fz);
                double tx = fx - x0;
                double tz = fz - z0;
                double a = corner(seed, x0, z0) + (corner(seed, x0 + 1, z0) - corner(seed, x0, z0)) * tx;
                double b = corner(seed, x0, z0 + 1) + (corner(seed, x0 + 1, z0 + 1) - corner(seed, x0, z0 + 1)) * tx;
                return new TargetPoint(m_186779_((float) (a + (b - a) * tz)));
            };
        }
        private static double corner(long seed, int x, int z) {
            long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
            h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
            return ((h ^ (h >>> 29)) >>> 11) / (double) (1L << 53) * 2 - 1;
        }
    }
}
