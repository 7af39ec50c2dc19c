package net.minecraft.util;

import java.util.*;

/** Stand-in for Minecraft 1.20.1: a random number source. */
public interface RandomSource {
    long m_188505_();
    int m_188503_(int bound);
    float m_188501_();
    double m_188500_();
    boolean m_188499_();
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public long m_188505_() { return random.nextLong(); }
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
            @Override public float m_188501_() { return random.nextFloat(); }
            @Override public double m_188500_() { return random.nextDouble(); }
            @Override public boolean m_188499_() { return random.nextBoolean(); }
        };
    }
}
