/*
 * Draws map overlay shapes as colored vertices and uploads them at once, with blending on and face
 * culling off, then turns culling back on. Lines batches any number of quads into a single upload
 * and has to be finished with end(). Every helper gets its builder through the same Tesselator
 * calls, which is why pin ends its pointer batch before drawing its discs. pin layers a pointer,
 * three discs and a glyph from back to front. The class also provides skin and face lookup for
 * players and ARGB color arithmetic.
 */
package de.peldedor.commander.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Immediate-mode draw helpers for the map overlay, emitted through the current GUI pose.
 */
public final class Draw {
    private Draw() {}

    /** Pixel-thick lines and quads composed from screen-space quads in one draw call. */
    public static final class Lines {
        private final BufferBuilder buf;
        private final Matrix4f pose;
        /**
         * Records whether any quad was added, so that end() can release an empty buffer instead of
         * drawing it.
         */
        private boolean any;

        public Lines(GuiGraphics g) {
            // Vertices are transformed by the pose matrix that is current when the batch is
            // created.
            this.pose = g.m_280168_().m_85850_().m_252922_();
            this.buf = Tesselator.m_85913_().m_85915_();
            // In QUADS mode every line or quad call adds exactly four vertices.
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        }

        public void line(float x1, float y1, float x2, float y2, float w, int c1, int c2) {
            float dx = x2 - x1, dy = y2 - y1;
            var len = (float) Math.sqrt(dx * dx + dy * dy);
            // Segments shorter than 0.01 are skipped, which keeps the division below away from
            // zero.
            if (len < 0.01f) return;
            // The perpendicular is scaled to half the width; for (0,0) to (10,0) with w=2 the
            // corners are (0,1), (0,-1), (10,-1) and (10,1), giving a band 2 pixels thick that
            // fades from c1 to c2.
            float nx = -dy / len * w / 2f;
            float ny = dx / len * w / 2f;
            vertex(x1 + nx, y1 + ny, c1);
            vertex(x1 - nx, y1 - ny, c1);
            vertex(x2 - nx, y2 - ny, c2);
            vertex(x2 + nx, y2 + ny, c2);
            any = true;
        }

        public void quad(float x1, float y1, float x2, float y2,
                         float x3, float y3, float x4, float y4, int c) {
            vertex(x1, y1, c);
            vertex(x2, y2, c);
            vertex(x3, y3, c);
            vertex(x4, y4, c);
            any = true;
        }

        private void vertex(float x, float y, int c) {
            // Unpacks ARGB; for 0x80FF0000 this gives red 255, green 0, blue 0 and alpha 128, and
            // the unsigned shift keeps the alpha positive.
            buf.m_252986_(pose, x, y, 0).m_6122_((c >> 16) & 255, (c >> 8) & 255, c & 255, c >>> 24).m_5752_();
        }

        /** Draws the collected quads, or releases the buffer if there are none. */
        public void end() {
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // With culling off, quads show whatever their winding.
            RenderSystem.disableCull();
            var rendered = buf.m_231175_();
            // An empty batch is released without being drawn.
            if (any) BufferUploader.m_231202_(rendered); else rendered.m_231200_();
            RenderSystem.enableCull();
        }
    }

    /** Filled disc (CW fan). */
    public static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        var pose = g.m_280168_().m_85850_().m_252922_();
        var buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        int a = argb >>> 24, rr = (argb >> 16) & 255, gg = (argb >> 8) & 255, bb = argb & 255;
        buf.m_252986_(pose, cx, cy, 0).m_6122_(rr, gg, bb, a).m_5752_();
        // The number of rim segments grows with the radius, with at least 12; for r=20 there are
        // 40.
        int steps = Math.max(12, (int) (r * 2));
        // Counting from steps down to 0 emits steps+1 rim vertices, so the last one repeats the
        // first angle and closes the fan.
        for (int i = steps; i >= 0; i--) { // reverse order = clockwise fan
            double ang = 2 * Math.PI * i / steps;
            buf.m_252986_(pose, (float) (cx + Math.cos(ang) * r), (float) (cy + Math.sin(ang) * r), 0)
                    .m_6122_(rr, gg, bb, a).m_5752_();
        }
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableCull();
    }

    /** Renders a glyph given as rows of '#' cells, each cell px units wide. */
    public static void glyph(GuiGraphics g, String[] rows, float x, float y, float px, int argb) {
        var pose = g.m_280168_();
        // Each glyph cell becomes one unit after the translate and scale; the matching pop follows
        // the loops.
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(px, px, 1);
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            int start = -1;
            // Letting c reach row.length() closes a run that ends at the row's edge; ".##" fills
            // cells 1 to 3 as a single rectangle.
            for (int c = 0; c <= row.length(); c++) {
                boolean on = c < row.length() && row.charAt(c) == '#';
                if (on && start < 0) start = c;
                else if (!on && start >= 0) {
                    g.m_280509_(start, r, c, r + 1, argb);
                    start = -1;
                }
            }
        }
        pose.m_85849_();
    }

    /**
     * A map pin: a colored disc with a dark outline and a dark center holding the glyph,
     * optionally with a pointer tip below it.
     */
    public static void pin(GuiGraphics g, float cx, float cy, float size, int color,
                           String[] glyph, boolean pointer) {
        float r = size / 2f;
        if (pointer) {
            Lines l = new Lines(g);
            // Passing the tip point twice collapses the quad into a triangle, from the rim at
            // 0.60r down to a point at 1.55r.
            l.quad(cx - r * 0.45f, cy + r * 0.60f,
                    cx, cy + r * 1.55f,
                    cx, cy + r * 1.55f,
                    cx + r * 0.45f, cy + r * 0.60f,
                    0xFF000000 | color);
            l.end();
        }
        // A translucent black disc one pixel wider sits behind the colored disc and forms the
        // outline.
        disc(g, cx, cy, r + 1f, 0xC0000000);
        disc(g, cx, cy, r, 0xFF000000 | color);
        disc(g, cx, cy, r * 0.78f, 0xF0101820);
        // The glyph is taken as 9 cells wide and scaled to 62% of the pin size, with a lower limit
        // of 0.5; for size 18, px is 1.24. Offsetting by 4.5 cells centres it.
        float px = Math.max(0.5f, size * 0.62f / 9f);
        glyph(g, glyph, cx - 4.5f * px, cy - 4.5f * px, px, 0xFF000000 | color);
    }

    /** Skin from the connection's player info, falling back to the default skin. */
    public static ResourceLocation skin(UUID id) {
        var conn = Minecraft.m_91087_().m_91403_();
        // With no connection or no player info for the id, the default skin for that id is
        // returned.
        var info = conn == null ? null : conn.m_104949_(id);
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(id);
    }

    /** Player face with a colored outline and an optional dim overlay. */
    public static void face(GuiGraphics g, UUID id, int x, int y, int size,
                            int color, boolean dim) {
        // A rectangle one pixel larger on every side, drawn before the face, leaves a colored
        // border.
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF000000 | color);
        PlayerFaceRenderer.m_280354_(g, skin(id), x, y, size);
        if (dim) g.m_280509_(x, y, x + size, y + size, 0x99101820);
    }

    /** Applies alpha (0..1) to RGB. */
    public static int alpha(int rgb, float a) {
        // Clamps a to 0..1 and truncates; 0.5 gives alpha 127.
        int aa = (int) (Math.max(0, Math.min(1, a)) * 255);
        return (aa << 24) | (rgb & 0xFFFFFF);
    }

    /** Simple color mix for block tints. */
    public static int mix(int a, int b, float t) {
        int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
        int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
        // Interpolates each channel linearly and leaves alpha at 0; mixing 0xFF0000 with 0x0000FF
        // at t=0.5 gives 0x7F007F.
        return ((int) (ar + (br - ar) * t) << 16) | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }
}
