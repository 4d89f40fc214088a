// Stand-in for Minecraft's net.minecraft.util.RandomSource (1.20.1, SRG names): a random number
// source, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** New source with a random seed. */
    static RandomSource m_216327_() {
        return of(new Random());
    }

    private static RandomSource of(Random r) {
        return new RandomSource() {
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public void m_188584_(long seed) { r.setSeed(seed); }
        };
    }

    /** Double in [0, 1). */
    double m_188500_();

    /** Float in [0, 1). */
    float m_188501_();

    /** Reseeds. */
    void m_188584_(long seed);
}
