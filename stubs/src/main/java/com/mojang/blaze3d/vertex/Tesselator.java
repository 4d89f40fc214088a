// Stand-in for Mojang's com.mojang.blaze3d.vertex.Tesselator (1.20.1, SRG names): the shared
// buffer builder for immediate drawing on the render thread.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder(1 << 16);

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }
}
