// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexBuffer (1.20.1, SRG names): a stored mesh.
// No GPU: upload keeps the batch's vertex count; draws and close do nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;

public class VertexBuffer implements AutoCloseable {
    private int vertexCount;

    public VertexBuffer(Usage usage) {
    }

    /** Binds this buffer (no-op). */
    public void m_85921_() {}

    /** Unbinds the current buffer (no-op). */
    public static void m_85931_() {}

    /** Takes over a finished batch. */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        vertexCount = buffer.vertexCount();
        buffer.m_231200_();
    }

    /** Draws with the given matrices and shader (no-op). */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
    }

    public int vertexCount() {
        return vertexCount;
    }

    public enum Usage { STATIC, DYNAMIC }
}
