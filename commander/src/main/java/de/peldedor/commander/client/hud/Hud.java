/*
 * Draws command routes into the world and marker pins plus a short nearest-marker list onto the
 * screen. renderLevel runs during level rendering. At the translucent-blocks stage it stores the
 * projection matrix, the view matrix and the camera position in static fields and sets matrices,
 * then draws each route of the current dimension in two passes. render runs as a GUI overlay and
 * does nothing until matrices is set. It gathers markers and the player's own supply deliveries,
 * projects them through the stored matrices with project, and draws pins, distance pills, titles
 * and a list of up to five entries, all based on the most recent level pass.
 */
package de.peldedor.commander.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.peldedor.commander.Config;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.client.map.Draw;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.supply.CourierDog;
import de.peldedor.commander.supply.SupplyCrate;
import de.peldedor.core.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class Hud {

    /**
     * Copied from the last level pass; project reads them later during the GUI pass.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * Camera position at capture time; project subtracts it because VIEW holds no camera
     * translation.
     */
    private static Vec3 camera = Vec3.f_82478_;
    /**
     * False until the first level pass has captured matrices; render draws nothing before that.
     */
    private static boolean matrices;

    /**
     * Eight arrows in 45 degree steps, clockwise, starting with straight ahead; indexed by the
     * rounded relative bearing in render.
     */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    private Hud() {}

    // Wir zeichnen die Routen selbst: durchgezogene Linien mit fliessender Punktierung.
    // Der erste Durchlauf mit Depth-Test blendet verdeckte Routen aus,
    // ein zweiter, durchscheinender Durchlauf ohne Depth-Test macht sie hinter Waenden sichtbar.
    public static void renderLevel(RenderLevelStageEvent e) {
        // Only this stage captures matrices and draws, so the work runs once per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        PROJECTION.set(e.getProjectionMatrix());
        VIEW.set(e.getPoseStack().m_85850_().m_252922_());
        camera = e.getCamera().m_90583_();
        // Matrices are captured before the early return below, so the overlay gets them even when
        // routes are off or empty.
        matrices = true;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !Config.HUD_ROUTES.get() || ClientState.routes.isEmpty()) return;
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();

        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        // Translating by the negative camera position lets the vertices below be written in plain
        // world coordinates.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Depth writes are off so translucent strips neither hide each other nor later geometry;
        // they are restored after the loop.
        RenderSystem.depthMask(false);

        for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            // Pass 0 is depth-tested at 0.6 alpha; pass 1 ignores depth at 0.14 alpha, so hidden
            // parts show faintly.
            float alpha = pass == 0 ? 0.6F : 0.14F;
            var tess = Tesselator.m_85913_();
            var buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            boolean any = false;
            // Phase repeats every 2 seconds; for example, 500 ms into a cycle gives time 0.25, so
            // dashes start 0.5 blocks into each segment.
            double time = (System.currentTimeMillis() % 2000) / 2000.0; // 0..1 ueber 2s
            for (var r : ClientState.routes) {
                if (!r.dim.equals(dim)) continue;
                // Color is unpacked as 0xRRGGBB; for example, 0x2EC4B6 gives 46, 196, 182.
                int c = r.color, cr = (c >> 16) & 0xFF, cg = (c >> 8) & 0xFF, cb = c & 0xFF;
                for (int i = 1; i < r.points.size(); i++) {
                    float[] a = r.points.get(i - 1), b = r.points.get(i);
                    double dx = b[0] - a[0], dz = b[2] - a[2];
                    double len = Math.sqrt(dx * dx + dz * dz + (b[1] - a[1]) * (b[1] - a[1]));
                    // Segments shorter than 0.01 blocks are skipped, which also prevents division
                    // by zero in f0 below.
                    if (len < 0.01) continue;
                    // Querrichtung fuer Linienbreite, leicht ueber dem Boden
                    double hl = Math.sqrt(dx * dx + dz * dz);
                    // Horizontal perpendicular of length 0.3, so the strip is 0.6 wide; for
                    // example, dx=4, dz=0 gives px=0, pz=0.3. Purely vertical segments fall back
                    // to an x offset.
                    float px = hl < 0.01 ? 0.3f : (float) (-dz / hl * 0.3);
                    float pz = hl < 0.01 ? 0f : (float) (dx / hl * 0.3);
                    float ay = a[1] + 0.06f, by = b[1] + 0.06f;
                    // durchgezogene Linie als duenner Quad-Streifen
                    int al = (int) (alpha * 255);
                    // Corners go a+, a-, b-, b+, so the quad edges never cross.
                    buf.m_252986_(m, a[0] + px, ay, a[2] + pz).m_6122_(cr, cg, cb, al).m_5752_();
                    buf.m_252986_(m, a[0] - px, ay, a[2] - pz).m_6122_(cr, cg, cb, al).m_5752_();
                    buf.m_252986_(m, b[0] - px, by, b[2] - pz).m_6122_(cr, cg, cb, al).m_5752_();
                    buf.m_252986_(m, b[0] + px, by, b[2] + pz).m_6122_(cr, cg, cb, al).m_5752_();
                    // helle Segmente, die langsam richtung Ziel gleiten
                    double seg = 2.0, offset = time * seg;
                    for (double d = offset; d < len; d += seg) {
                        // f1 is clamped so a dash never runs past b; for example, len=5 with
                        // offset 0.5 gives dashes at 0.5, 2.5 and 4.5, and the last one ends at
                        // f1=1.
                        double f0 = d / len, f1 = Math.min(1.0, (d + 0.6) / len);
                        float x0 = (float) (a[0] + (b[0] - a[0]) * f0), y0 = (float) (a[1] + (b[1] - a[1]) * f0) + 0.08f, z0 = (float) (a[2] + (b[2] - a[2]) * f0);
                        float x1 = (float) (a[0] + (b[0] - a[0]) * f1), y1 = (float) (a[1] + (b[1] - a[1]) * f1) + 0.08f, z1 = (float) (a[2] + (b[2] - a[2]) * f1);
                        // Dashes are brighter than the line: 244 in pass 0 and 57 in pass 1.
                        int da = Math.min(255, (int) (alpha * 1.6f * 255));
                        buf.m_252986_(m, x0 + px * 0.5f, y0, z0 + pz * 0.5f).m_6122_(255, 255, 255, da).m_5752_();
                        buf.m_252986_(m, x0 - px * 0.5f, y0, z0 - pz * 0.5f).m_6122_(255, 255, 255, da).m_5752_();
                        buf.m_252986_(m, x1 - px * 0.5f, y1, z1 - pz * 0.5f).m_6122_(255, 255, 255, da).m_5752_();
                        buf.m_252986_(m, x1 + px * 0.5f, y1, z1 + pz * 0.5f).m_6122_(255, 255, 255, da).m_5752_();
                    }
                    any = true;
                }
            }
            var built = buf.m_231175_();
            // The buffer is only drawn when at least one quad was written; otherwise the built
            // result is released without drawing.
            if (any) BufferUploader.m_231202_(built); else built.m_231200_();
        }

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // Pops the pose pushed before the camera translation.
        pose.m_85849_();
    }
    // Weltposition -> Bildschirmkoordinaten; [2] = im Bild, [3] = hinter der Kamera
    private static float[] project(double x, double y, double z, int w, int h) {
        Vector4f v = new Vector4f(
                (float) (x - camera.f_82479_), (float) (y - camera.f_82480_), (float) (z - camera.f_82481_), 1f);
        VIEW.transform(v);
        PROJECTION.transform(v);
        // A w at or near zero means the point lies at or behind the camera plane. Dividing by |w|
        // and then mirroring makes edge markers point toward the target's real side.
        boolean behind = v.w <= 0.05f;
        float nx = v.x / Math.abs(v.w), ny = v.y / Math.abs(v.w);
        if (behind) { nx = -nx; ny = -ny; } // Richtung fuer Randmarker spiegeln
        // Maps normalized coordinates from -1..1 to pixels with y flipped; for example, nx=ny=0
        // gives the screen centre (w/2, h/2).
        float sx = (nx * 0.5f + 0.5f) * w, sy = (1 - (ny * 0.5f + 0.5f)) * h;
        boolean on = !behind && sx >= 0 && sy >= 0 && sx <= w && sy <= h;
        return new float[]{sx, sy, on ? 1f : 0f, behind ? 1f : 0f};
    }

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn before the first level pass has filled the matrices.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || !matrices) return;
        // Markers stay visible only with no screen open or with chat open.
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) return;
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();
        Font font = mc.f_91062_;
        Vec3 me = mc.f_91074_.m_20182_();
        long now = ClientState.now();

        record Item(MarkerType type, String title, String by, double x, double y, double z, double dist) {}
        List<Item> items = new ArrayList<>();
        for (var m : ClientState.markers) {
            if (!m.dim.equals(dim)) continue;
            // The title is the translated type name, followed by ": label" when the label is not
            // empty.
            items.add(new Item(m.type, Component.m_237115_("marker.rkdcommander.type." + m.type.name().toLowerCase(Locale.ROOT)).getString()
                    + (m.label.isEmpty() ? "" : ": " + m.label), m.ownerName, m.x, m.y, m.z, me.m_82554_(new Vec3(m.x, m.y, m.z))));
        }
        // Versorgungswuerfel: aktive Lieferungen am eigenen Namen als Zielmarker
        for (var d : ClientState.deliveries.values()) {
            if (!d.hasPos || !d.dim.equals(dim)) continue;
            if (!(d.state.equals("falling") || d.state.equals("landed") || d.state.equals("courier"))) continue;
            // Deliveries unchanged for 300000 ms (five minutes) or longer are dropped.
            if (System.currentTimeMillis() - d.changed >= 300_000L) continue;
            if (!d.to.equals(mc.f_91074_.m_36316_().getName())) continue;
            // Live-Position: beim 'courier'-Zustand der echte Hund, sonst der echte Wuerfel.
            Vec3 at = new Vec3(d.x, d.y + 0.5, d.z);
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e instanceof CourierDog dog && dog.syncedDelivery() == d.id && d.state.equals("courier")) {
                    // A departing dog makes at null, which drops the delivery marker.
                    if (dog.isLeaving()) { at = null; break; }
                    at = dog.m_20182_().m_82520_(0, 1.2, 0); break;
                }
                // The crate's own height is passed as y, so only horizontal offset counts; the
                // squared distance must be under 4, meaning within 2 blocks.
                if (e instanceof SupplyCrate c && !d.state.equals("courier") && c.m_20275_(d.x, c.m_20186_(), d.z) < 4) {
                    // A falling crate is marked higher (3.4) than a landed one (2.0).
                    at = c.m_20182_().m_82520_(0, c.landed() ? 2.0 : 3.4, 0); break;
                }
            }
            if (at == null) continue; // Hund geht bereits wieder -> keine Marke
            items.add(new Item(MarkerType.SUPPLY, Component.m_237115_("hud.rkdcommander.supply." + d.state).getString(),
                    d.from, at.f_82479_, at.f_82480_, at.f_82481_, me.m_82554_(at)));
        }

        // Unterkante der Markerliste oben rechts
        int listBottom = 18 + Math.min(5, items.size()) * 11;

        if (Config.HUD_MARKERS.get()) {
            List<int[]> placed = new ArrayList<>();
            // Nearest first, so when markers overlap the closest one keeps its labels.
            items.sort(Comparator.comparingDouble(Item::dist));
            for (Item it : items) {
                float[] p = project(it.x, it.y + 0.5, it.z, w, h);
                float sx = p[0], sy = p[1];
                boolean edge = p[2] == 0f;
                if (edge) {
                    // Marker ausserhalb des Bildes auf den Bildschirmrand schieben
                    float cx = w / 2f, cy = h / 2f, dx = sx - cx, dy = sy - cy;
                    // Scales the vector from the centre so the marker sits 16 px inside the
                    // border; for example, w=400, h=200, dx=400, dy=0 gives f=0.46 and sx=384. The
                    // max avoids division by zero.
                    float f = Math.min((w / 2f - 16) / Math.max(0.001f, Math.abs(dx)), (h / 2f - 16) / Math.max(0.001f, Math.abs(dy)));
                    sx = cx + dx * f; sy = cy + dy * f;
                }
                // Nie hinter der Markerliste zeichnen
                if (edge && Config.HUD_LIST.get() && sx > w - 186 && sy < listBottom + 12) sy = listBottom + 24;
                // Edge markers use a fixed size of 11. Others shrink with distance and are clamped
                // to 11..17; for example, 60 blocks gives 13.
                float size = edge ? 11 : Mth.m_14036_(18 - (float) it.dist / 12f, 11, 17);
                // Closer than 4 blocks, the marker fades: 0.3 at 0 blocks, 0.65 at 2 blocks.
                float fade = it.dist < 4 ? 0.3f + (float) (it.dist / 4) * 0.7f : 1f;
                g.m_280168_().m_85836_();

                // 1) Decluttering: bei Ueberlappung mit einem bereits platzierten Marker nur den Pin zeichnen
                String dist = (int) it.dist + " m";
                int dw = font.m_92895_(dist);
                boolean hidden = false;
                for (int[] q : placed) {
                    // Overlap means horizontal gap under half the two distance widths (at least
                    // 30) plus 2, and vertical gap under size+12.
                    if (Math.abs(q[0] - sx) < (Math.max(q[2] + dw, 30) / 2f) + 2 && Math.abs(q[1] - sy) < size + 12) {
                        hidden = true;
                        break;
                    }
                }

                // 2) Marker-Pin mit Glyphe
                Draw.pin(g, sx, sy - size, size, it.type.color, it.type.glyph, p[2] == 1f);
                if (hidden) { g.m_280168_().m_85849_(); continue; }
                // Only fully drawn markers are recorded, so hidden pins never suppress later ones.
                placed.add(new int[]{(int) sx, (int) sy, dw});

                // 3) Distanzpille unter dem Marker
                g.m_280509_((int) sx - dw / 2 - 2, (int) (sy + 3), (int) sx + dw / 2 + 2, (int) (sy + 13),
                        Draw.alpha(0x101820, 0.75f * fade));
                g.m_280056_(font, dist, (int) sx - dw / 2, (int) (sy + 4), Draw.alpha(0xE6F1F1, fade), false);

                // 4) Titel ueber dem Marker, nur auf das Nahfeld beschraenkt
                if (!edge && it.dist < 64) {
                    String title = it.title;
                    int tw = font.m_92895_(title);
                    g.m_280056_(font, title, (int) sx - tw / 2, (int) (sy - size * 2 - 12), Draw.alpha(it.type.color, fade), true);
                }
                g.m_280168_().m_85849_();
            }
        }

        if (Config.HUD_LIST.get() && !items.isEmpty()) {
            items.sort(Comparator.comparingDouble(Item::dist));
            int lw = 172, lx = w - lw - 4, ly = 4, n = Math.min(5, items.size());

            // dunkles Panel + farbige Kopfzeile
            Theme.round(g, lx, ly, lw, 14 + n * 11, 0xA0101820);
            g.m_280509_(lx + 4, ly + 4, lx + 6, ly + 11, 0xFF2EC4B6);
            g.m_280614_(font, Component.m_237115_("hud.rkdcommander.title"), lx + 9, ly + 4, 0xFF8AA5A8, false);

            float yaw = mc.f_91074_.m_146908_();
            for (int i = 0; i < n; i++) {
                Item it = items.get(i);
                int iy = ly + 15 + i * 11;
                Draw.glyph(g, it.type.glyph, lx + 4, iy, 0.9f, 0xFF000000 | it.type.color);
                // relative Richtung und Distanz
                double ang = Math.toDegrees(Math.atan2(-(it.x - me.f_82479_), it.z - me.f_82481_)) - yaw;
                // floorMod wraps negative and oversized angles; for example, -90 becomes -2, then
                // 6, which is the left arrow.
                int dir = Math.floorMod(Math.round((float) ang / 45f), 8);
                String right = (int) it.dist + " m " + ARROWS[dir];
                int rw = font.m_92895_(right);
                // The title is clipped to the width left after the distance text and margins.
                g.m_280056_(font, Theme.clip(font, it.title, lw - rw - 22), lx + 16, iy, 0xFFE6F1F1, false);
                g.m_280056_(font, right, lx + lw - rw - 4, iy, 0xFF2EC4B6, false);
            }
        }

    }
}
