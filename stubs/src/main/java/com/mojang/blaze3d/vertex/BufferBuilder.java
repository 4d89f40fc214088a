// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder (1.20.1, SRG names): collects
// vertices between m_166779_ (begin) and m_231175_/m_231168_ (end). The vertices are really kept
// (position, colour, uv, overlay, light, normal) and handed over in a RenderedBuffer, which tells
// how many were built. Nothing is sent to a GPU.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex; colour 0..255 per channel, overlay and light packed as u | v << 16. */
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {}

    private final List<Vertex> vertices;
    private boolean building;
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;

    // the vertex being put together
    private double x, y, z;
    private int r = 255, g = 255, b = 255, a = 255;
    private float u, v;
    private int overlay, light;
    private float nx, ny, nz;
    private boolean colourSet;
    private boolean defaultColour;
    private int dr, dg, db, da;

    /** @param capacity initial size in bytes (a hint only) */
    public BufferBuilder(int capacity) {
        vertices = new ArrayList<>(Math.max(16, capacity / 32));
    }

    /** Begins a new batch; anything unfinished is dropped. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        vertices.clear();
        resetVertex();
        building = true;
    }

    /** Is a batch being built. */
    public boolean m_85732_() {
        return building;
    }

    /** Ends the batch and returns it, even when empty. */
    public RenderedBuffer m_231175_() {
        building = false;
        RenderedBuffer out = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices.clear();
        return out;
    }

    /** Ends the batch; null when no vertex was added. */
    @Nullable
    public RenderedBuffer m_231168_() {
        RenderedBuffer out = m_231175_();
        return out.vertexCount() == 0 ? null : out;
    }

    private void resetVertex() {
        x = y = z = 0;
        r = g = b = a = 255;
        u = v = 0;
        overlay = light = 0;
        nx = nz = 0;
        ny = 1;
        colourSet = false;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        colourSet = true;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        overlay = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        light = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!colourSet && defaultColour) {
            r = dr;
            g = dg;
            b = db;
            a = da;
        }
        vertices.add(new Vertex((float) x, (float) y, (float) z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
        resetVertex();
    }

    @Override
    public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                        int overlay, int light, float nx, float ny, float nz) {
        vertices.add(new Vertex(x, y, z, clamp(r), clamp(g), clamp(b), clamp(a), u, v, overlay, light, nx, ny, nz));
        resetVertex();
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, (int) (c * 255.0F)));
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        dr = r;
        dg = g;
        db = b;
        da = a;
        defaultColour = true;
    }

    @Override
    public void m_141991_() {
        defaultColour = false;
    }

    /** A finished batch of vertices. */
    public static final class RenderedBuffer {
        private final List<Vertex> vertices;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
            this.vertices = vertices;
        }

        /** Releases the batch without drawing it. */
        public void m_231200_() {
        }

        public int vertexCount() {
            return vertices.size();
        }
    }
}
