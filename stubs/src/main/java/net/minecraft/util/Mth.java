// Stand-in for Minecraft's net.minecraft.util.Mth (1.20.1, SRG names): small math helpers.
package net.minecraft.util;

/**
 * Math helpers like Minecraft's Mth. Here sine and cosine call Math.sin and Math.cos exactly,
 * unlike Minecraft, which reads them from a 65536-entry lookup table, so results can differ
 * slightly.
 */
public final class Mth {
    private Mth() {
    }

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int m_14045_(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    /** Sine of an angle in radians. */
    public static float m_14031_(float rad) { return (float) Math.sin(rad); }
    /** Cosine of an angle in radians. */
    public static float m_14089_(float rad) { return (float) Math.cos(rad); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }

    /** Linear interpolation a + t * (b - a). */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    /** Degrees wrapped into [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360F;
        if (d >= 180F) d -= 360F;
        if (d < -180F) d += 360F;
        return d;
    }

    /** HSV (each 0..1, hue wraps) to packed 0xRRGGBB. */
    public static int m_14169_(float h, float s, float v) {
        float hh = (h - (float) Math.floor(h)) * 6F;
        int sector = (int) hh % 6;
        float f = hh - (float) Math.floor(hh);
        float p = v * (1F - s), q = v * (1F - f * s), t = v * (1F - (1F - f) * s);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float c) {
        return Math.max(0, Math.min(255, (int) (c * 255F)));
    }
}
