// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer (1.20.1, SRG names): a sink for
// vertices, one attribute call at a time and m_5752_ to finish a vertex, or m_5954_ for a whole
// vertex. Only the single-attribute calls, m_5752_ and the default-colour pair are abstract; the
// rest are defaults built on them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** Position. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** Colour, 0..255 each. */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** Texture coordinates. */
    VertexConsumer m_7421_(float u, float v);

    /** Overlay coordinates. */
    VertexConsumer m_7122_(int u, int v);

    /** Light-map coordinates. */
    VertexConsumer m_7120_(int u, int v);

    /** Normal. */
    VertexConsumer m_5601_(float x, float y, float z);

    /** Ends the current vertex. */
    void m_5752_();

    /** Sets a colour used for vertices that give none. */
    void m_7404_(int r, int g, int b, int a);

    /** Clears the default colour. */
    void m_141991_();

    /** A whole vertex in one call (colour 0..1, overlay and light packed as u | v << 16). */
    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
        m_7421_(u, v);
        m_7122_(overlay & 0xFFFF, overlay >>> 16 & 0xFFFF);
        m_7120_(light & 0xFFFF, light >>> 16 & 0xFFFF);
        m_5601_(nx, ny, nz);
        m_5752_();
    }

    /** Position transformed by a matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x, v.y, v.z);
    }

    /** Normal transformed by a matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x, v.y, v.z);
    }
}
