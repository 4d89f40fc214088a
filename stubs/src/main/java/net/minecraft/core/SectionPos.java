// Stand-in for Minecraft's net.minecraft.core.SectionPos (1.20.1, SRG names): only its static
// helpers. A section is a 16x16x16 cube; section coordinates pack into a long as x (22 bits, top),
// z (22 bits), y (20 bits, bottom), each two's complement.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static long m_123209_(int sx, int sy, int sz) {
        return ((long) sx & 0x3FFFFFL) << 42 | ((long) sz & 0x3FFFFFL) << 20 | ((long) sy & 0xFFFFFL);
    }

    public static int m_123213_(long key) { return (int) (key >> 42); }
    public static int m_123225_(long key) { return (int) (key << 44 >> 44); }
    public static int m_123230_(long key) { return (int) (key << 22 >> 42); }

    public static long m_123186_(long key, int dx, int dy, int dz) {
        return m_123209_(m_123213_(key) + dx, m_123225_(key) + dy, m_123230_(key) + dz);
    }
}
