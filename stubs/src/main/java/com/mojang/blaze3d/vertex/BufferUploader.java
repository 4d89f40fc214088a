// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader (1.20.1, SRG names): draws a
// finished batch with the current shader. Nothing is drawn; the batch is released and counted.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static long drawnVertices;

    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawnVertices += buffer.vertexCount();
        buffer.m_231200_();
    }

    /** Vertices passed to m_231202_ so far (for the host). */
    public static long drawnVertices() {
        return drawnVertices;
    }
}
