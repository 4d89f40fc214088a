// Stand-in for Minecraft's net.minecraft.util.RandomSource (1.20.1, SRG names): a random number
// source, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** New source with a random seed. */
    static RandomSource m_216327_() {
        return of(new Random());
    }

    /** New source with a fixed seed (plain). */
    static RandomSource create(long seed) {
        return of(new Random(seed));
    }

    private static RandomSource of(Random r) {
        return new RandomSource() {
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public void m_188584_(long seed) { r.setSeed(seed); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public int nextInt() { return r.nextInt(); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }

    /** Double in [0, 1). */
    double m_188500_();

    /** Float in [0, 1). */
    float m_188501_();

    /** Reseeds. */
    void m_188584_(long seed);

    // plain members for the host
    int nextInt(int bound);
    int nextInt();
    long nextLong();
    boolean nextBoolean();
    double nextGaussian();
}
