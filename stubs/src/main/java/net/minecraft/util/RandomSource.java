// Stand-in of Minecraft 1.20.1 (not the game): a random source (a seeded java.util.Random behind it).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new Simple(new Random()); }
    static RandomSource m_216335_(long seed) { return new Simple(new Random(seed)); }

    /** setSeed */
    void m_188584_(long seed);
    /** nextInt() */
    int m_188502_();
    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextLong */
    long m_188505_();
    /** nextBoolean */
    boolean m_188499_();
    /** nextFloat */
    float m_188501_();
    /** nextDouble */
    double m_188500_();
    /** nextGaussian */
    double m_188583_();
    /** nextIntBetweenInclusive */
    default int m_216332_(int lo, int hi) { return lo + m_188503_(hi - lo + 1); }
    /** nextInt(origin, bound) */
    default int m_216339_(int origin, int bound) { return origin + m_188503_(bound - origin); }

    final class Simple implements RandomSource {
        private final Random random;

        public Simple(Random random) { this.random = random; }

        public void m_188584_(long seed) { random.setSeed(seed); }
        public int m_188502_() { return random.nextInt(); }
        public int m_188503_(int bound) { return random.nextInt(bound); }
        public long m_188505_() { return random.nextLong(); }
        public boolean m_188499_() { return random.nextBoolean(); }
        public float m_188501_() { return random.nextFloat(); }
        public double m_188500_() { return random.nextDouble(); }
        public double m_188583_() { return random.nextGaussian(); }
    }
}
