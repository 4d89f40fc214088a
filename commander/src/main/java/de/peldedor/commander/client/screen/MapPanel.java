/*
 * Shows a map tab that draws a remote world, seen from a rotatable and tiltable camera, with
 * teammates, trails, events, mobs, beds, deliveries, markers and routes on top, and lets the user
 * place markers, draw routes, pick whom to follow and scrub back through recorded history. The
 * static fields keep the camera, cut and layer settings for the whole session, while the instance
 * fields hold tool, drag and timeline state for one panel. init lays out the widgets and the map
 * rectangle. tick eases the camera toward the followed member, tells the server the focus through
 * Net and trims RemoteWorld. render moves the playback clock, draws the section meshes clipped by
 * the current Cut, then draws the overlays. The overlay passes also record what lies under the
 * mouse (hoveredMarker, hoveredRoute, hoveredMember, hoverTip, the chip lists), and renderOver and
 * the click handlers read those values from the last frame.
 */
package de.peldedor.commander.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import de.peldedor.commander.Config;
import de.peldedor.commander.client.ClientLibrary;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.client.RemoteWorld;
import de.peldedor.commander.client.map.Cut;
import de.peldedor.commander.client.map.Draw;
import de.peldedor.commander.client.map.MapView;
import de.peldedor.commander.client.map.SectionMeshes;
import de.peldedor.commander.explore.XRay;
import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.net.TrailMsg;
import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

/** The map tab: top-down rotated isometric view, tools, cut, layers, timeline and follow chips. */
public final class MapPanel extends Panel {
    /**
     * Width of the left tool column; the map rectangle starts 8 px to its right, and the tool
     * buttons split it into two columns.
     */
    private static final int TOOL_W = 120;
    /**
     * Height of the strip under the map that holds the play and speed buttons, the timeline bar
     * and the Live button.
     */
    private static final int TIMELINE_H = 30;

    /**
     * Declaration order is not the on-screen order: the button grid in init and the number keys in
     * keyPressed both use GO, DANGER, ORE, LOOT, REGROUP, ROUTE, POINTER, ERASE.
     */
    enum Tool { POINTER, GO, DANGER, ORE, LOOT, REGROUP, ROUTE, ERASE }

    /**
     * Playback multipliers picked by speedIndex; render advances the scrub time by 20 ticks per
     * real second times the chosen factor.
     */
    private static final int[] SPEEDS = {1, 8, 32, 120};

    // session state survives tab and screen switches
    static final MapView VIEW = new MapView();
    /**
     * Set by the first constructor that runs, so later panels keep the camera where it was left
     * instead of re-centring.
     */
    static boolean viewInitialised;
    @Nullable
    static UUID followStatic;
    /**
     * Changing it needs a widget rebuild, because init lays out the x-ray sliders or the height
     * slider depending on this mode.
     */
    static Cut.Mode cutMode = Cut.Mode.NONE;
    /**
     * Height used by the plane and cutaway cuts; the x-ray cut uses cutY - 2 rounded down to a
     * multiple of 8.
     */
    static int cutY = 64;
    /**
     * While true, tick overwrites cutY from the followed height; the height slider and Page
     * Up/Down set it to false.
     */
    static boolean cutFollows = true;
    /**
     * Radius of the cutaway cut only; nothing in this panel changes it.
     */
    static int cutRadius = 14;
    static boolean showTrails = true;
    static boolean showEvents = true;
    static boolean showMobs = true;
    static boolean showBeds = true;
    /**
     * X-ray half-width in blocks; its slider label shows twice the value, so 32 reads as 64.
     */
    static int xrayWidth = 32;
    /**
     * X-ray half-height; heightAt scans cut.y() ± this value, and the legend and section box use
     * the same span.
     */
    static int xrayHeight = 24;
    /**
     * Surface share for the x-ray cut, rounded down to a multiple of 5 in cut().
     */
    static int surfacePct = 10;
    /**
     * Mode that the X key returns to when it leaves x-ray.
     */
    static Cut.Mode beforeXray = Cut.Mode.NONE;

    /**
     * Set by the cut-mode cycle widget; tick clears it and calls screen.rebuildPublic once.
     */
    private boolean rebuildPending;

    @Nullable
    UUID follow = followStatic;
    private Tool tool = Tool.POINTER;
    /**
     * World points (x, y, z) of the route still being drawn; the server only sees them when
     * finishRoute runs.
     */
    private final List<float[]> routePoints = new ArrayList<>();

    /**
     * Long.MAX_VALUE means live; any other value is a tick on the ClientState.now() clock, and
     * timeT caps it at now.
     */
    private long scrubT = Long.MAX_VALUE;
    private boolean playing;
    private int speedIndex = 1;
    /**
     * Used by render to work out the frame time dt for playback and keyboard movement.
     */
    private long lastFrame = System.currentTimeMillis();
    /**
     * Fractional playback ticks carried between frames, so that slow speeds still advance over
     * several frames.
     */
    private double playAcc;

    private boolean dragging;
    private boolean draggingTimeline;
    /**
     * Mouse button that began the current map drag: 0 pans, 1 rotates and tilts.
     */
    private int dragButton = -1;
    /**
     * Sum of |dx| + |dy| over the drag; under 3 the release counts as a click.
     */
    private double dragDist;
    private double pressX;
    private double pressY;

    /**
     * NaN until the first upload, so the free-camera check in tick always sends a focus message
     * the first time.
     */
    private double sentX = Double.NaN;
    private double sentZ;
    @Nullable
    private UUID sentFollow;
    /**
     * Whether the last focus message was sent with no follow target.
     */
    private boolean sentFree;

    /**
     * Eased camera height; NaN means the next target height is taken as it is instead of eased
     * toward.
     */
    private double camY = Double.NaN;

    /**
     * Null in the x-ray layout; tick and the Page Up/Down keys only sync the slider when it
     * exists.
     */
    private Slider cutSlider;

    /**
     * Map rectangle in screen pixels, computed in init and shared by the view bounds, the clip,
     * hit tests and every overlay position.
     */
    private int mapX;
    private int mapY;
    private int mapW;
    private int mapH;
    @Nullable
    private Cut xrayLegend;

    MapPanel(CommanderScreen screen) {
        super(screen);
        // The first panel centres the camera on the local player's coordinates and puts the cut
        // two blocks above the floored height value, for example 63.4 → 65.
        if (!viewInitialised) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                VIEW.centerX = player.m_20185_();
                VIEW.centerZ = player.m_20189_();
                VIEW.referenceY = player.m_20186_();
                cutY = (int) Math.floor(player.m_20186_()) + 2;
            }
            viewInitialised = true;
        }
        // followStatic is null on a fresh session or after the user chose the free camera, and in
        // both cases a default target is picked.
        if (follow == null) {
            follow = defaultFollow();
        }
    }

    @Nullable
    private static UUID defaultFollow() {
        // the first online teammate, else self
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        for (ClientState.Member m : ClientState.members) {
            if (m.online && (self == null || !m.id.equals(self.m_20148_()))) {
                return m.id;
            }
        }
        return self == null ? null : self.m_20148_();
    }

    /**
     * Opens the server view with the current focus, then records exactly what was sent so the next
     * tick does not send a duplicate view.focus.
     */
    void openSession() {
        Net.toServer("view.open", focusTag());
        sentFollow = follow;
        sentFree = follow == null;
        sentX = VIEW.centerX;
        sentZ = VIEW.centerZ;
    }

    /**
     * Builds the focus message: an optional follow id, the camera centre with referenceY as y, and
     * the dimension. When RemoteWorld has no dimension yet (an empty string), the key of the
     * client's own level is used, and the key stays empty if there is no level either.
     */
    private CompoundTag focusTag() {
        CompoundTag t = new CompoundTag();
        if (follow != null) {
            t.m_128362_("follow", follow);
        }
        t.m_128347_("x", VIEW.centerX);
        t.m_128347_("y", VIEW.referenceY);
        t.m_128347_("z", VIEW.centerZ);
        String dim = RemoteWorld.get().dim();
        if (dim.isEmpty() && Minecraft.m_91087_().f_91073_ != null) {
            dim = Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString();
        }
        t.m_128359_("dim", dim);
        return t;
    }

    /**
     * camY is reset so that the camera height jumps to the new target on the next tick instead of
     * easing from the old member's height.
     */
    void setFollow(@Nullable UUID id) {
        follow = id;
        followStatic = id;
        camY = Double.NaN;
    }

    @Override
    void init(int x, int y, int w, int h) {
        super.init(x, y, w, h);
        // Example with x = 0, w = 640, h = 360: mapX = 128, mapW = 640 - 128 - 4 = 508, mapH = 360
        // - 30 - 8 = 322.
        mapX = x + TOOL_W + 8;
        mapY = y + 4;
        mapW = x + w - mapX - 4;
        mapH = h - TIMELINE_H - 8;
        // VIEW gets the same rectangle, so its contains, screen and toWorld calls agree with the
        // drawing here.
        VIEW.bounds(mapX, mapY, mapW, mapH);
        int tx = x + 4;
        int ty = y + 4;
        // Two columns with a 2 px gap: (120 - 2) / 2 = 59 px each.
        int bw = (TOOL_W - 2) / 2;
        screen.add(new Widgets.Caption(tx, ty, TOOL_W, Component.m_237115_("map.rkdcommander.tools")));
        ty += 12;
        // Same order as the number keys in keyPressed, so the button in row r and column c matches
        // key 2r + c + 1.
        Tool[] grid = {Tool.GO, Tool.DANGER, Tool.ORE, Tool.LOOT, Tool.REGROUP, Tool.ROUTE, Tool.POINTER, Tool.ERASE};
        for (int i = 0; i < grid.length; i++) {
            Tool t = grid[i];
            // i = 5 (ROUTE) lands in column 1, row 2, that is 61 px right and 36 px down from the
            // grid origin.
            int bx = tx + (i % 2) * (bw + 2);
            int by = ty + (i / 2) * 18;
            screen.add(new ToolButton(bx, by, bw, 16, t));
        }
        // Skips four button rows of 18 px plus a 4 px gap.
        ty += 4 * 18 + 4;
        screen.add(new Widgets.Caption(tx, ty, TOOL_W, Component.m_237115_("map.rkdcommander.cave")));
        ty += 12;
        String cave = ClientState.perms.m_128461_("cave");
        // An empty or "OFF" cave permission disables every cut control and forces the mode to NONE
        // below.
        boolean caveAllowed = !cave.equals("OFF") && !cave.isEmpty();
        Widgets.Cycle<Cut.Mode> mode = new Widgets.Cycle<>(tx, ty, TOOL_W, 16, Component.m_237119_(), List.of(Cut.Mode.values()),
                m -> Component.m_237115_("map.rkdcommander.cut." + m.name().toLowerCase(Locale.ROOT)),
                () -> cutMode, m -> {
                    cutMode = m;
                    // the panels are rebuilt on the next tick
                    rebuildPending = true;
                });
        // caveAllowed is written into f_93623_ here and for the height slider and follows toggle
        // further down.
        mode.f_93623_ = caveAllowed;
        mode.tip(Component.m_237115_(caveAllowed ? "map.rkdcommander.cut.tip" : "map.rkdcommander.cut.off_tip"));
        screen.add(mode);
        if (!caveAllowed) {
            // Because cutMode is static, this reset also applies to later panels until the
            // permission allows caves again.
            cutMode = Cut.Mode.NONE;
        }
        ty += 18;
        // X-ray layout: three sliders for width, height and surface share, and no height slider,
        // since the x-ray height comes from cutY.
        if (cutMode == Cut.Mode.XRAY && caveAllowed) {
            screen.add(new Slider(tx, ty, TOOL_W, 16, 16, 96, 8, xrayWidth,
                    v -> Component.m_237110_("map.rkdcommander.xray.width", (int) v * 2),
                    v -> xrayWidth = (int) Math.round(v)).tip(Component.m_237115_("map.rkdcommander.xray.width.tip")));
            ty += 18;
            screen.add(new Slider(tx, ty, TOOL_W, 16, 8, 64, 4, xrayHeight,
                    v -> Component.m_237110_("map.rkdcommander.xray.height", (int) v),
                    v -> xrayHeight = (int) Math.round(v)).tip(Component.m_237115_("map.rkdcommander.xray.height.tip")));
            ty += 18;
            screen.add(new Slider(tx, ty, TOOL_W, 16, 0, 100, 5, surfacePct,
                    v -> Component.m_237110_("map.rkdcommander.xray.surface", (int) v),
                    v -> surfacePct = (int) Math.round(v)).tip(Component.m_237115_("map.rkdcommander.xray.surface.tip")));
            ty += 22;
            // Clears any slider left from an earlier layout, so tick and the page keys do not push
            // values into a widget that is no longer on screen.
            cutSlider = null;
        } else {
            // Without a level the slider range falls back to -64 to 320.
            int minY = Minecraft.m_91087_().f_91073_ == null ? -64 : Minecraft.m_91087_().f_91073_.m_141937_();
            int maxY = Minecraft.m_91087_().f_91073_ == null ? 320 : Minecraft.m_91087_().f_91073_.m_151558_();
            // Dragging the slider fixes the height by hand and stops the cut from following the
            // camera target.
            cutSlider = new Slider(tx, ty, TOOL_W, 16, minY, maxY, 1, cutY,
                    v -> Component.m_237110_("map.rkdcommander.cut_height", (int) v), v -> {
                        cutY = (int) Math.round(v);
                        cutFollows = false;
                    });
            cutSlider.f_93623_ = caveAllowed;
            screen.add(cutSlider);
            ty += 18;
            Widgets.Toggle follows = new Widgets.Toggle(tx, ty, TOOL_W, 16,
                    Component.m_237115_("map.rkdcommander.cut_follows"), () -> cutFollows, v -> cutFollows = v);
            follows.f_93623_ = caveAllowed;
            screen.add(follows);
            ty += 22;
        }
        screen.add(new Widgets.Caption(tx, ty, TOOL_W, Component.m_237115_("map.rkdcommander.layers")));
        ty += 12;
        screen.add(new Widgets.Toggle(tx, ty, TOOL_W, 16, Component.m_237115_("map.rkdcommander.layer.trails"), () -> showTrails, v -> showTrails = v));
        ty += 18;
        screen.add(new Widgets.Toggle(tx, ty, TOOL_W, 16, Component.m_237115_("map.rkdcommander.layer.events"), () -> showEvents, v -> showEvents = v));
        ty += 18;
        screen.add(new Widgets.Toggle(tx, ty, TOOL_W, 16, Component.m_237115_("map.rkdcommander.layer.mobs"), () -> showMobs, v -> showMobs = v));
        ty += 18;
        screen.add(new Widgets.Toggle(tx, ty, TOOL_W, 16, Component.m_237115_("map.rkdcommander.layer.beds"), () -> showBeds, v -> showBeds = v));
        ty += 20;
        // The presets button is only added if its 16 px row ends at least 2 px above the panel
        // bottom.
        if (ty + 16 <= y + h - 2) {
            // only if it still fits in the panel
            screen.add(new Widgets.FlatButton(tx, ty, TOOL_W, 16, Component.m_237115_("map.rkdcommander.presets"),
                    () -> ClientLibrary.openRoutes(screen)).tip(Component.m_237115_("map.rkdcommander.presets.tip")));
        }

        // timeline
        int ly = y + h - TIMELINE_H + 4;
        // Starting playback from live rewinds to the start of the retention window, so play runs
        // through the whole recorded history; the Space key does the same.
        screen.add(new Widgets.FlatButton(mapX, ly, 20, 18, Component.m_237119_(), () -> {
            playing = !playing;
            if (playing && scrubT == Long.MAX_VALUE) {
                scrubT = ClientState.now() - retentionTicks();
            }
        }) {
            @Override
            protected void renderLabel(GuiGraphics g) {
                int cx = m_252754_() + f_93618_ / 2;
                int cy = m_252907_() + f_93619_ / 2;
                if (playing) {
                    g.m_280509_(cx - 4, cy - 4, cx - 1, cy + 4, 0xFFE6F1F1);
                    g.m_280509_(cx + 1, cy - 4, cx + 4, cy + 4, 0xFFE6F1F1);
                } else {
                    // The play icon is eight 1 px columns whose vertical span shrinks by one pixel
                    // on each side every two steps, from cy ± 4 down to cy ± 1.
                    for (int i = 0; i < 8; i++) {
                        g.m_280509_(cx - 3 + i / 2, cy - 4 + i / 2, cx - 2 + i / 2, cy + 4 - i / 2, 0xFFE6F1F1);
                    }
                }
            }
        }.tip(Component.m_237115_("map.rkdcommander.play")));
        // Cycles 1, 8, 32, 120 and wraps back to 1.
        screen.add(new Widgets.FlatButton(mapX + 22, ly, 30, 18, Component.m_237119_(), () -> speedIndex = (speedIndex + 1) % SPEEDS.length) {
            @Override
            protected void renderLabel(GuiGraphics g) {
                Theme.centered(g, font(), SPEEDS[speedIndex] + "\u00d7", m_252754_() + f_93618_ / 2, m_252907_() + 5, 0xFFE6F1F1);
            }
        }.tip(Component.m_237115_("map.rkdcommander.speed")));
        // Returns to live and stops playback; the L key does the same.
        screen.add(new Widgets.FlatButton(mapX + mapW - 40, ly, 40, 18, Component.m_237115_("map.rkdcommander.live"), () -> {
            scrubT = Long.MAX_VALUE;
            playing = false;
        }).style(Widgets.Style.GHOST));
    }

    /**
     * Retention minutes from the "retention" permission, at least 5, times 1200 ticks per minute;
     * a missing or zero value gives 5 × 1200 = 6000 ticks.
     */
    private long retentionTicks() {
        return Math.max(5, ClientState.perms.m_128451_("retention")) * 1200L;
    }

    /**
     * Time that every history layer reads: now when live, otherwise the scrub time capped at now,
     * so a scrub point never lies in the future.
     */
    long timeT() {
        long now = ClientState.now();
        return scrubT == Long.MAX_VALUE ? now : Math.min(scrubT, now);
    }

    /**
     * Returns {x, y, width, height} of the bar, which sits 58 px right of mapX, after the play and
     * speed buttons, and leaves 46 px at the right for the Live button.
     */
    private int[] timelineBar() {
        int bx = mapX + 58;
        int bw = mapW - 58 - 46;
        return new int[]{bx, y + h - TIMELINE_H + 4, bw, 18};
    }

    @Override
    void tick() {
        // deferred rebuild after the cut mode changed
        if (rebuildPending) {
            rebuildPending = false;
            screen.rebuildPublic();
        }

        // smooth follow
        double[] target = followPos();
        if (target != null) {
            // Each tick covers 35 % of the remaining distance: a target 100 blocks away is 65
            // blocks away after one tick and 42.25 after two.
            double k = 0.35;
            VIEW.centerX += (target[0] - VIEW.centerX) * k;
            VIEW.centerZ += (target[2] - VIEW.centerZ) * k;
            camY = Double.isNaN(camY) ? target[1] : camY + (target[1] - camY) * k;
            VIEW.referenceY = camY;
            if (cutFollows) {
                // The cut stays two blocks above the target's floored height; y = 63.7 gives cutY
                // = 65.
                cutY = (int) Math.floor(target[1]) + 2;
                if (cutSlider != null) {
                    cutSlider.set(cutY);
                }
            }
        }

        // focus upload: on change, and on every bigger move while the camera is free
        boolean free = follow == null;
        // A focus message goes out when the follow target or free state changed, or, with a free
        // camera, when the centre moved more than 16 blocks on x or z since the last message. NaN
        // in sentX forces a send.
        if (!Objects.equals(follow, sentFollow) || free != sentFree
                || (free && (Double.isNaN(sentX) || Math.abs(VIEW.centerX - sentX) > 16 || Math.abs(VIEW.centerZ - sentZ) > 16))) {
            Net.toServer("view.focus", focusTag());
            sentFollow = follow;
            sentFree = free;
            sentX = VIEW.centerX;
            sentZ = VIEW.centerZ;
        }

        // Drops remote world data outside the permitted radius around the camera centre.
        RemoteWorld.get().trim(VIEW.centerX, VIEW.centerZ, ClientState.perms.m_128451_("radius"));
    }

    /** World position of the followed member at the scrub time; null when offline and static. */
    @Nullable
    private double[] followPos() {
        // A trail sample only counts when it lies in the dimension being viewed; the live member
        // position is used without a dimension check.
        if (follow == null) {
            return null;
        }
        // while scrubbing, move along the recorded trail; otherwise fall back to the live member position
        ClientState.Trail t = ClientState.trails.get(follow);
        if (t != null && !t.samples.isEmpty()) {
            TrailMsg.Sample s = sampleAt(t, timeT());
            if (s != null && s.dim().equals(RemoteWorld.get().dim())) {
                return new double[]{s.x(), s.y(), s.z()};
            }
        }
        ClientState.Member m = ClientState.member(follow);
        if (m != null && m.online) {
            return new double[]{m.x, m.y, m.z};
        }
        return null;
    }

    @Nullable
    static TrailMsg.Sample sampleAt(ClientState.Trail t, long time) {
        List<TrailMsg.Sample> s = t.samples;
        if (s.isEmpty() || s.get(0).t() > time) {
            return null;
        }
        int lo = 0;
        int hi = s.size() - 1;
        while (lo < hi) {
            // mid rounds up, so lo = mid always moves forward: with lo = 0 and hi = 1, mid is 1
            // and the loop ends either way.
            int mid = (lo + hi + 1) >>> 1;
            if (s.get(mid).t() <= time) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        TrailMsg.Sample a = s.get(lo);
        if (lo + 1 >= s.size()) {
            return a;
        }
        TrailMsg.Sample b = s.get(lo + 1);
        if (!a.dim().equals(b.dim()) || b.t() == a.t()) {
            return a;
        }
        // Example: a.t = 100, b.t = 120, time = 105 gives f = 0.25, so x, y and z sit a quarter of
        // the way from a to b.
        float f = (float) (time - a.t()) / (b.t() - a.t());
        return new TrailMsg.Sample(time, a.dim(), Mth.m_14179_(f, a.x(), b.x()), Mth.m_14179_(f, a.y(), b.y()), Mth.m_14179_(f, a.z(), b.z()));
    }

    /**
     * Builds the Cut for the current mode; x-ray and cutaway are centred on the followed position
     * when there is one, else on the camera centre.
     */
    Cut cut() {
        if (cutMode == Cut.Mode.NONE) {
            return Cut.NONE;
        }
        if (cutMode == Cut.Mode.PLANE) {
            return Cut.plane(cutY);
        }
        double[] p = followPos();
        int cx = p == null ? Mth.m_14107_(VIEW.centerX) : Mth.m_14107_(p[0]);
        int cz = p == null ? Mth.m_14107_(VIEW.centerZ) : Mth.m_14107_(p[2]);
        if (cutMode == Cut.Mode.XRAY) {
            // position snapped to 8 blocks, surface share to 5 % steps
            return Cut.xray(((cutY - 2) & ~7), cx & ~7, cz & ~7, xrayWidth, xrayHeight, (surfacePct / 5) * 5);
        }
        // Cutaway centre rounded down to an even block: 13 → 12, -3 → -4.
        return Cut.cutaway(cutY, cx & ~1, cz & ~1, cutRadius);
    }

    /** Height of the top surface where the current cut allows seeing it; below the cut plane only. */
    private int heightAt(int x, int z) {
        // Used by VIEW.toWorld for the cursor readout and for clicks, so markers and route points
        // land on the surface the cut leaves visible.
        Cut c = cut();
        if (c.xray()) {
            // in x-ray: the known solid block under air that lies closest to the cut height
            RemoteWorld w = RemoteWorld.get();
            int best = Integer.MIN_VALUE;
            // The scan runs from top to bottom and only a strictly closer hit replaces the best
            // one, so on a tie the higher block wins: with c.y() = 64, hits at 66 and 62 give 66.
            for (int y = c.y() + c.height(); y >= c.y() - c.height(); y--) {
                BlockState st = w.state(x, y, z);
                if (!st.m_60795_() && w.state(x, y + 1, z).m_60795_() && w.known(x, y, z)) {
                    if (best == Integer.MIN_VALUE || Math.abs(y - c.y()) < Math.abs(best - c.y())) {
                        best = y;
                    }
                }
            }
            if (best != Integer.MIN_VALUE) {
                return best;
            }
        }
        // never look above the cut
        int limit = Math.min(c.limit(x, z), 400);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        int min = level == null ? -64 : level.m_141937_();
        int top = Math.min(limit, level == null ? 320 : level.m_151558_());
        return RemoteWorld.get().height(x, z, top, min);
    }

    @Override
    void render(GuiGraphics g, int mx, int my, float pt) {
        long nowMs = System.currentTimeMillis();
        // Frame time in seconds, capped at 0.25 s so a stall does not jump the playback or the
        // keyboard pan; a 1 s hitch counts as 0.25 s.
        float dt = Math.min(0.25f, (nowMs - lastFrame) / 1000f);
        lastFrame = nowMs;
        if (playing && scrubT != Long.MAX_VALUE) {
            // At 8× with dt = 0.05 s this adds 0.05 × 20 × 8 = 8 ticks; only the whole part is
            // applied and the fraction carries over.
            playAcc += dt * 20f * SPEEDS[speedIndex];
            long step = (long) playAcc;
            playAcc -= step;
            scrubT += step;
            // Once playback reaches the present it switches to live and stops.
            if (scrubT >= ClientState.now()) {
                scrubT = Long.MAX_VALUE;
                playing = false;
            }
        }
        keyboardMove(dt);

        SectionMeshes meshes = SectionMeshes.get();
        // SectionMeshes is ticked every frame before it draws.
        meshes.tick();

        Theme.round(g, x + 2, y + 2, TOOL_W + 4, h - 4, 0xE0101820);

        // map viewport
        g.m_280509_(mapX - 1, mapY - 1, mapX + mapW + 1, mapY + mapH + 1, 0xFF24414A);
        g.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF0E161B);

        drawGrid(g);

        // Mesh pass: clipped to the map rectangle, with the buffer cleared before and after, and
        // the projection pushed and popped so the overlays below start from the plain GUI
        // transform.
        g.m_280588_(mapX, mapY, mapX + mapW, mapY + mapH);
        g.m_280262_();
        RenderSystem.clear(256, Minecraft.f_91002_);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        VIEW.applyProjection(pose, 400);
        Cut cut = cut();
        // Only chunks within 96 blocks above or below the camera height are passed to the mesh
        // draw, together with the cut built for this frame.
        meshes.draw(pose, VIEW.visibleChunks(VIEW.referenceY - 96, VIEW.referenceY + 96), VIEW.centerX, VIEW.centerZ, cut);
        pose.m_85849_();
        g.m_280262_();
        RenderSystem.clear(256, Minecraft.f_91002_);

        pose.m_85836_();
        // Overlays are raised to z 450, and the chrome below to z 460.
        pose.m_252880_(0, 0, 450);
        if (cut.mode() == Cut.Mode.CUTAWAY) {
            drawCutRing(g, cut);
        } else if (cut.xray()) {
            drawXrayBox(g, cut);
        }
        // Recorded inside the clip and drawn after it, so the legend is not clipped.
        xrayLegend = cut.xray() ? cut : null;
        if (showBeds) {
            drawBeds(g);
        }
        // Each later layer draws over the earlier ones, and hoverTip is overwritten in this order,
        // so a hovered member's tip replaces a marker's, which replaces an event's or a route's.
        drawRoutes(g, mx, my);
        if (showTrails) {
            drawTrails(g);
        }
        if (showEvents) {
            drawEvents(g, mx, my);
        }
        if (showMobs) {
            drawMobs(g, mx, my);
        }
        drawDeliveries(g);
        drawMarkers(g, mx, my);
        drawMembers(g, mx, my);
        drawCursor(g, mx, my);
        pose.m_85849_();
        g.m_280618_();

        // chrome that must not inherit the clip
        pose.m_85836_();
        pose.m_252880_(0, 0, 460);
        drawFollowChips(g, mx, my);
        drawFollowCard(g);
        drawCompass(g, mapX + mapW - 22, mapY + 22);
        if (xrayLegend != null) {
            drawXrayLegend(g, xrayLegend);
        }
        drawInfo(g);
        drawLoading(g);
        pose.m_85849_();

        // Drawn last, outside both pose pushes and the clip.
        drawTimeline(g, mx, my);
    }

    // === map layers ==============================================================================

    private void drawGrid(GuiGraphics g) {
        Draw.Lines l = new Draw.Lines(g);
        double step = 16;
        // Half-width of the grid in blocks: the larger map side in world units, stretched by 1 /
        // cos(tilt), plus 32. With 508 px, zoom 2 and tilt 60° this is 254 / 0.5 + 32 = 540.
        double range = (Math.max(mapW, mapH) / VIEW.zoom) / Math.cos(Math.toRadians(VIEW.tilt)) + 32;
        // Start lines on multiples of 16 so the grid stays fixed to the world as the camera moves.
        double sx = Math.floor((VIEW.centerX - range) / step) * step;
        double sz = Math.floor((VIEW.centerZ - range) / step) * step;
        int lines = 0;
        // The x lines stop at 200, and the z loop continues the same counter up to 400, which caps
        // the total line count.
        for (double gx = sx; gx <= VIEW.centerX + range && lines < 200; gx += step, lines++) {
            // Grid lines lie on a plane 40 blocks below the camera height.
            Vec2 p1 = VIEW.screen(gx, VIEW.referenceY - 40, VIEW.centerZ - range);
            Vec2 p2 = VIEW.screen(gx, VIEW.referenceY - 40, VIEW.centerZ + range);
            l.line(p1.f_82470_, p1.f_82471_, p2.f_82470_, p2.f_82471_, 1, 0x1A2EC4B6, 0x1A2EC4B6);
        }
        for (double gz = sz; gz <= VIEW.centerZ + range && lines < 400; gz += step, lines++) {
            Vec2 p1 = VIEW.screen(VIEW.centerX - range, VIEW.referenceY - 40, gz);
            Vec2 p2 = VIEW.screen(VIEW.centerX + range, VIEW.referenceY - 40, gz);
            l.line(p1.f_82470_, p1.f_82471_, p2.f_82470_, p2.f_82471_, 1, 0x1A2EC4B6, 0x1A2EC4B6);
        }
        // The lines are collected first and only flushed by end(), so the clip only needs to wrap
        // that call.
        g.m_280588_(mapX, mapY, mapX + mapW, mapY + mapH);
        l.end();
        g.m_280618_();
    }

    private void drawCutRing(GuiGraphics g, Cut cut) {
        Draw.Lines l = new Draw.Lines(g);
        // Circle approximated by 48 segments, drawn one block above the cut height at the cut
        // radius.
        int n = 48;
        for (int i = 0; i < n; i++) {
            double a1 = Math.PI * 2 * i / n;
            double a2 = Math.PI * 2 * (i + 1) / n;
            Vec2 p1 = VIEW.screen(cut.cx() + Math.cos(a1) * cut.radius(), cut.y() + 1, cut.cz() + Math.sin(a1) * cut.radius());
            Vec2 p2 = VIEW.screen(cut.cx() + Math.cos(a2) * cut.radius(), cut.y() + 1, cut.cz() + Math.sin(a2) * cut.radius());
            l.line(p1.f_82470_, p1.f_82471_, p2.f_82470_, p2.f_82471_, 1.5f, 0xB02EC4B6, 0xB02EC4B6);
        }
        l.end();
    }

    /** Colour scale of the x-ray height range, with its top, middle and bottom Y. */
    private void drawXrayLegend(GuiGraphics g, Cut c) {
        int lo = c.y() - c.height();
        int hi = c.y() + c.height();
        int bx = mapX + mapW - 14;
        int by = mapY + 62;
        // Strip height of up to 90 px; on maps shorter than 110 px it is zero or negative and no
        // strip rows are drawn.
        int bh = Math.min(90, mapH - 110);
        g.m_280509_(bx - 2, by - 2, bx + 8, by + bh + 2, 0xC0101820);
        for (int i = 0; i < bh; i++) {
            // Row i maps linearly from hi to lo: with c.y() = 64 and height 24 (lo 40, hi 88) and
            // bh = 90, row 45 gives 88 - 48 × 45 / 90 = 64.
            int y = hi - (hi - lo) * i / bh;
            g.m_280509_(bx, by + i, bx + 6, by + i + 1, 0xFF000000 | XRay.color(XRay.Medium.AIR, y, Direction.UP, lo, hi));
        }
        String top = "Y " + hi;
        String mid = "Y " + c.y();
        String bot = "Y " + lo;
        g.m_280056_(font(), top, bx - 4 - font().m_92895_(top), by - 1, 0xFF8AA5A8, false);
        g.m_280056_(font(), mid, bx - 4 - font().m_92895_(mid), by + bh / 2 - 4, 0xFFE6F1F1, false);
        g.m_280056_(font(), bot, bx - 4 - font().m_92895_(bot), by + bh - 7, 0xFF8AA5A8, false);
    }

    private void drawXrayBox(GuiGraphics g, Cut c) {
        // draw the section boundaries so you see which part is shown
        int x0 = ((c.cx() - c.radius()) >> 4) << 4;
        int x1 = (((c.cx() + c.radius()) >> 4) + 1) << 4;
        int z0 = ((c.cz() - c.radius()) >> 4) << 4;
        int z1 = (((c.cz() + c.radius()) >> 4) + 1) << 4;
        int y0 = ((c.y() - c.height()) >> 4) << 4;
        int y1 = (((c.y() + c.height()) >> 4) + 1) << 4;
        // Corners 0–3 form the bottom face and 4–7 the top face in the same order; the edge list
        // joins each face's ring and then the four verticals.
        double[][] p = {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1},
                {x0, y1, z0}, {x1, y1, z0}, {x1, y1, z1}, {x0, y1, z1}};
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        Draw.Lines l = new Draw.Lines(g);
        for (int[] e : edges) {
            Vec2 a = VIEW.screen(p[e[0]][0], p[e[0]][1], p[e[0]][2]);
            Vec2 b = VIEW.screen(p[e[1]][0], p[e[1]][1], p[e[1]][2]);
            l.line(a.f_82470_, a.f_82471_, b.f_82470_, b.f_82471_, 1, 0x702EC4B6, 0x702EC4B6);
        }
        l.end();
    }

    private String viewDim() {
        // the dimension of the remote view, not the client's current level
        return RemoteWorld.get().dim();
    }

    /** 0.3 for positions more than 3 blocks above a plane or cutaway cut, else 1. */
    private float trailAlphaForY(double y) {
        Cut c = cut();
        return (c.mode() == Cut.Mode.PLANE || c.mode() == Cut.Mode.CUTAWAY) && y > c.y() + 3 ? 0.3f : 1f;
    }

    private void drawTrails(GuiGraphics g) {
        long tNow = timeT();
        long ret = retentionTicks();
        // Trail width scales with zoom / 3, clamped to 0.8–1.8: zoom 6 gives 2 and so 1.8 ×
        // TRAIL_WIDTH.
        float width = Config.TRAIL_WIDTH.get() * Mth.m_14036_(VIEW.zoom / 3f, 0.8f, 1.8f);
        Draw.Lines l = new Draw.Lines(g);
        String dim = viewDim();
        for (ClientState.Trail t : ClientState.trails.values()) {
            TrailMsg.Sample prev = null;
            Vec2 prevS = null;
            for (TrailMsg.Sample s : t.samples) {
                // The search stops at the first sample after the time being shown, which assumes
                // samples are ordered by time.
                if (s.t() > tNow) {
                    break;
                }
                // A sample that is too old or in another dimension breaks the line, so no segment
                // joins across the gap.
                if (tNow - s.t() > ret || !s.dim().equals(dim)) {
                    prev = null;
                    continue;
                }
                Vec2 sp = VIEW.screen(s.x(), s.y(), s.z());
                if (prev != null) {
                    double dx = s.x() - prev.x();
                    double dz = s.z() - prev.z();
                    double dy = s.y() - prev.y();
                    // Jumps of 24 blocks or more in 3D are not drawn, but the chain continues from
                    // the new sample.
                    if (dx * dx + dy * dy + dz * dz < 24 * 24) {
                        // fade over the retention window, newest vertex brightest
                        float age1 = (float) (tNow - prev.t()) / ret;
                        float age2 = (float) (tNow - s.t()) / ret;
                        l.line(prevS.f_82470_, prevS.f_82471_, sp.f_82470_, sp.f_82471_,
                                width, trailColor(t.color, age1, prev.y()), trailColor(t.color, age2, s.y()));
                    }
                }
                prev = s;
                prevS = sp;
            }
        }
        l.end();
    }

    /**
     * fresh = 1 - age, clamped to 0–1. The colour is mixed from grey toward the member colour (25
     * % at the oldest, 100 % at the newest) and toward white only above 0.85 freshness, reaching
     * 0.375 at age 0. Alpha runs from 0.18 to 1, then is scaled by the cut-based factor for
     * height.
     */
    private int trailColor(int rgb, float age, double y) {
        float fresh = 1f - Mth.m_14036_(age, 0, 1);
        int c = Draw.mix(0x55606A, rgb, 0.25f + 0.75f * fresh);
        // near-white flare in the newest stretch
        c = Draw.mix(c, 0xFFFFFF, Math.max(0, fresh - 0.85f) * 2.5f);
        return Draw.alpha(c, (0.18f + 0.82f * fresh) * trailAlphaForY(y));
    }

    private void drawEvents(GuiGraphics g, int mx, int my) {
        long tNow = timeT();
        long ret = retentionTicks();
        String dim = viewDim();
        List<Component> tip = null;
        for (ClientState.Trail t : ClientState.trails.values()) {
            for (TrailMsg.Event e : t.events) {
                // Events are shown only if they lie between now minus retention and the time being
                // shown, and in the viewed dimension.
                if (e.t() > tNow || tNow - e.t() > ret || !e.dim().equals(dim)) {
                    continue;
                }
                Vec2 p = VIEW.screen(e.x(), e.y(), e.z());
                // Kind 0 is drawn red with the DEATH glyph and its detail text is shown as it is;
                // every other kind is cyan with the ore glyph and its detail is looked up as a
                // block id.
                boolean death = e.kind() == 0;
                float age = (float) (tNow - e.t()) / ret;
                int color = death ? 0xF05252 : 0x38D9F5;
                Draw.disc(g, p.f_82470_, p.f_82471_, 4.5f, Draw.alpha(0x101820, 0.9f - age * 0.5f));
                Draw.glyph(g, death ? DEATH : MarkerType.ORE.glyph, p.f_82470_ - 3.6f, p.f_82471_ - 3.6f, 0.8f,
                        Draw.alpha(color, 1 - age * 0.6f));
                // The hit box is a 10 × 10 px square around the event; the last hovered event
                // wins, and an earlier route tip stays if no event is hovered.
                if (Math.abs(mx - p.f_82470_) < 5 && Math.abs(my - p.f_82471_) < 5) {
                    tip = List.of(
                            Component.m_237113_(t.name).m_130938_(s -> s.m_178520_(t.color)),
                            death ? Component.m_237113_(e.detail()) : Component.m_237110_("map.rkdcommander.ore_mined", blockName(e.detail())),
                            Component.m_237110_("map.rkdcommander.ago", ago(tNow - e.t())).m_130938_(s -> s.m_178520_(0x8AA5A8)));
                }
            }
        }
        if (tip != null) {
            hoverTip = tip;
        }
    }

    /**
     * Both tables are 9 rows of 9 characters, handed to Draw.glyph.
     */
    private static final String[] DEATH = {
            "#.......#", ".#.....#.", "..#...#..", "...#.#...", "....#....", "...#.#...", "..#...#..", ".#.....#.", "#.......#"};
    private static final String[] BED = {
            ".........", ".........", "##.......", "##.......", "#########", "#########", "#.......#", ".........", "........."};

    /**
     * The hover fields are rewritten by the draw passes every frame and read by click and
     * renderOver, so they describe the last drawn frame.
     */
    @Nullable
    private Marker hoveredMarker;
    @Nullable
    private Route hoveredRoute;
    @Nullable
    private List<Component> hoverTip;
    @Nullable
    private UUID hoveredMember;

    /**
     * Falls back to the raw id text when it does not parse or the registry returns nothing.
     */
    private static Component blockName(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Block b = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
        return b == null ? Component.m_237113_(id) : b.m_49954_();
    }

    /**
     * Whole seconds below a minute, else whole minutes, both truncated: 1190 ticks is "59 s", 1500
     * ticks is 75 s and reads "1 min".
     */
    static String ago(long ticks) {
        long s = ticks / 20;
        return s < 60 ? s + " s" : (s / 60) + " min";
    }

    private void drawBeds(GuiGraphics g) {
        String dim = viewDim();
        for (ClientState.Member m : ClientState.members) {
            // Long.MIN_VALUE marks a member without a bed; otherwise the packed position is
            // unpacked with BlockPos.m_122022_ and drawn at the block's centre.
            if (m.bed == Long.MIN_VALUE || !m.bedDim.equals(dim)) {
                continue;
            }
            BlockPos b = BlockPos.m_122022_(m.bed);
            Vec2 p = VIEW.screen(b.m_123341_() + 0.5, b.m_123342_() + 0.6, b.m_123343_() + 0.5);
            Draw.disc(g, p.f_82470_, p.f_82471_, 5, 0xE0101820);
            Draw.glyph(g, BED, p.f_82470_ - 4, p.f_82471_ - 4.5f, 0.9f, 0xFF000000 | m.color);
        }
    }

    private void drawMobs(GuiGraphics g, int mx, int my) {
        // Mobs appear only in live mode and when their dimension matches the viewed one.
        if (!ClientState.mobsDim.equals(viewDim()) || scrubT != Long.MAX_VALUE) {
            return;
        }
        for (ClientState.Mob m : ClientState.mobs) {
            Vec2 p = VIEW.screen(m.x(), m.y() + 0.5, m.z());
            Draw.Lines l = new Draw.Lines(g);
            float r = 3.5f;
            // A dark diamond one pixel larger is drawn first as an outline, then the red diamond
            // on top.
            l.quad(p.f_82470_, p.f_82471_ - r - 1, p.f_82470_ + r + 1, p.f_82471_, p.f_82470_, p.f_82471_ + r + 1, p.f_82470_ - r - 1, p.f_82471_, 0xE0101820);
            l.quad(p.f_82470_, p.f_82471_ - r, p.f_82470_ + r, p.f_82471_, p.f_82470_, p.f_82471_ + r, p.f_82470_ - r, p.f_82471_, 0xFFE5534B);
            l.end();
            if (Math.abs(mx - p.f_82470_) < 5 && Math.abs(my - p.f_82471_) < 5) {
                ResourceLocation rl = ResourceLocation.m_135820_(m.type());
                EntityType<?> type = rl == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
                hoverTip = List.of(
                        type == null ? Component.m_237113_(m.type()) : type.m_20676_(),
                        Component.m_237113_("Y " + (int) m.y()).m_130938_(s -> s.m_178520_(0x8AA5A8)));
            }
        }
    }

    private void drawDeliveries(GuiGraphics g) {
        String dim = viewDim();
        for (ClientState.Delivery d : ClientState.deliveries.values()) {
            // Deliveries with no position, in another dimension, or in state "done" are skipped.
            if (!d.hasPos || !d.dim.equals(dim) || d.state.equals("done")) {
                continue;
            }
            Vec2 p = VIEW.screen(d.x, d.y, d.z);
            Draw.pin(g, p.f_82470_, p.f_82471_ - 8, 11, MarkerType.SUPPLY.color, MarkerType.SUPPLY.glyph, true);
        }
    }

    private void drawMarkers(GuiGraphics g, int mx, int my) {
        hoveredMarker = null;
        String dim = viewDim();
        long now = ClientState.now();
        for (Marker m : ClientState.markers) {
            if (!m.dim.equals(dim)) {
                continue;
            }
            Vec2 p = VIEW.screen(m.x, m.y, m.z);
            float size = 13;
            // The hit box runs 8 px either side of the pin and from above its head (size + 12 px
            // up) to 2 px below the foot.
            boolean hover = Math.abs(mx - p.f_82470_) < 8 && my > p.f_82471_ - size - 12 && my < p.f_82471_ + 2;
            if (hover) {
                hoveredMarker = m;
            }
            // pulsing halo at the foot of the pin
            float pulse = (float) (Math.sin(System.currentTimeMillis() / 300.0) * 0.5 + 0.5);
            Draw.disc(g, p.f_82470_, p.f_82471_, 2.5f + pulse * 2, Draw.alpha(m.type.color, 0.5f));
            // With the erase tool the hovered pin turns red, showing what a click would delete.
            int color = hover && tool == Tool.ERASE ? 0xF05252 : m.type.color;
            Draw.pin(g, p.f_82470_, p.f_82471_ - size - 2, size, color, m.type.glyph, true);
            if (hover) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.m_237115_("marker.rkdcommander.type." + m.type.name().toLowerCase(Locale.ROOT))
                        .m_130938_(s -> s.m_178520_(m.type.color)));
                if (!m.label.isEmpty()) {
                    tip.add(Component.m_237113_(m.label));
                }
                tip.add(Component.m_237110_("map.rkdcommander.marker_by",
                                m.ownerName, (int) m.x, (int) m.y, (int) m.z)
                        .m_130938_(s -> s.m_178520_(0x8AA5A8)));
                // Time left before the marker expires, shown as 0 s once it has passed.
                tip.add(Component.m_237110_("map.rkdcommander.expires", ago(Math.max(0, m.expires - now)))
                        .m_130938_(s -> s.m_178520_(0x56707A)));
                hoverTip = tip;
            }
        }
    }

    private void drawRoutes(GuiGraphics g, int mx, int my) {
        hoveredRoute = null;
        String dim = viewDim();
        Draw.Lines l = new Draw.Lines(g);
        for (Route r : ClientState.routes) {
            if (!r.dim.equals(dim)) {
                continue;
            }
            boolean hover = false;
            // The hover test runs over every segment before drawing, so the whole route gets one
            // colour; a route counts as hovered within 5 px of any segment.
            for (int i = 1; i < r.points.size(); i++) {
                float[] a = r.points.get(i - 1);
                float[] b = r.points.get(i);
                Vec2 pa = VIEW.screen(a[0], a[1], a[2]);
                Vec2 pb = VIEW.screen(b[0], b[1], b[2]);
                if (distToSegment(mx, my, pa, pb) < 5) {
                    hover = true;
                }
            }
            if (hover) {
                hoveredRoute = r;
            }
            int col = hover && tool == Tool.ERASE ? 0xF05252 : r.color;
            for (int i = 1; i < r.points.size(); i++) {
                float[] a = r.points.get(i - 1);
                float[] b = r.points.get(i);
                Vec2 pa = VIEW.screen(a[0], a[1], a[2]);
                Vec2 pb = VIEW.screen(b[0], b[1], b[2]);
                // A 5 px dark line under a 3 px coloured one gives each route an outline.
                l.line(pa.f_82470_, pa.f_82471_, pb.f_82470_, pb.f_82471_, 5, 0xC0101820, 0xC0101820);
                l.line(pa.f_82470_, pa.f_82471_, pb.f_82470_, pb.f_82471_, 3, 0xFF000000 | col, 0xFF000000 | col);
                // a chevron at the midpoint shows the direction
                float cx = (pa.f_82470_ + pb.f_82470_) / 2;
                float cy = (pa.f_82471_ + pb.f_82471_) / 2;
                float dx = pb.f_82470_ - pa.f_82470_;
                float dy = pb.f_82471_ - pa.f_82471_;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                // Chevrons only go on segments longer than 18 px, built from the unit direction
                // (dx, dy) and its perpendicular around the midpoint.
                if (len > 18) {
                    dx /= len;
                    dy /= len;
                    l.line(cx - dx * 4 - dy * 4, cy - dy * 4 + dx * 4, cx + dx * 2, cy + dy * 2, 1.5f, 0xFF101820, 0xFF101820);
                    l.line(cx - dx * 4 + dy * 4, cy - dy * 4 - dx * 4, cx + dx * 2, cy + dy * 2, 1.5f, 0xFF101820, 0xFF101820);
                }
            }
        }
        // the route being drawn
        if (!routePoints.isEmpty()) {
            for (int i = 0; i < routePoints.size(); i++) {
                float[] b = routePoints.get(i);
                Vec2 pb = VIEW.screen(b[0], b[1], b[2]);
                if (i > 0) {
                    float[] a = routePoints.get(i - 1);
                    Vec2 pa = VIEW.screen(a[0], a[1], a[2]);
                    l.line(pa.f_82470_, pa.f_82471_, pb.f_82470_, pb.f_82471_, 3, 0xFF4ADE80, 0xFF4ADE80);
                }
                l.quad(pb.f_82470_ - 3, pb.f_82471_, pb.f_82470_, pb.f_82471_ - 3, pb.f_82470_ + 3, pb.f_82471_, pb.f_82470_, pb.f_82471_ + 3, 0xFFFFFFFF);
            }
            // A rubber band from the last point to the mouse, only while the mouse is over the
            // map.
            if (VIEW.contains(mx, my)) {
                float[] last = routePoints.get(routePoints.size() - 1);
                Vec2 pa = VIEW.screen(last[0], last[1], last[2]);
                l.line(pa.f_82470_, pa.f_82471_, mx, my, 1.5f, 0x904ADE80, 0x404ADE80);
            }
        }
        l.end();
        if (hoveredRoute != null) {
            Route r = hoveredRoute;
            hoverTip = List.of(
                    Component.m_237115_("map.rkdcommander.route").m_130938_(s -> s.m_178520_(r.color)),
                    Component.m_237110_("map.rkdcommander.route_info", r.ownerName, (int) r.length())
                            .m_130938_(s -> s.m_178520_(0x8AA5A8)));
        }
    }

    /**
     * Distance from a point to a screen segment: the projection parameter t is clamped to 0–1, and
     * a segment shorter than about 0.001 px is treated as point a. Example a = (0, 0), b = (10,
     * 0), p = (5, 3) gives t = 0.5 and a distance of 3.
     */
    private static double distToSegment(double px, double py, Vec2 a, Vec2 b) {
        double dx = b.f_82470_ - a.f_82470_;
        double dy = b.f_82471_ - a.f_82471_;
        double len2 = dx * dx + dy * dy;
        double t = len2 < 1e-6 ? 0 : Mth.m_14008_(((px - a.f_82470_) * dx + (py - a.f_82471_) * dy) / len2, 0, 1);
        double cx = a.f_82470_ + t * dx - px;
        double cy = a.f_82471_ + t * dy - py;
        return Math.sqrt(cx * cx + cy * cy);
    }

    private void drawMembers(GuiGraphics g, int mx, int my) {
        hoveredMember = null;
        long tNow = timeT();
        String dim = viewDim();
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        for (ClientState.Trail t : ClientState.trails.values()) {
            // Members are placed from their trails at the time being shown, so a member without a
            // trail sample by then is not drawn.
            TrailMsg.Sample s = sampleAt(t, tNow);
            if (s == null || !s.dim().equals(dim)) {
                continue;
            }
            ClientState.Member m = ClientState.member(t.id);
            boolean online = m != null && m.online;
            Vec2 p = VIEW.screen(s.x(), s.y() + 1, s.z());
            int size = 10;
            boolean hover = Math.abs(mx - p.f_82470_) < 7 && Math.abs(my - p.f_82471_) < 7;
            if (hover) {
                hoveredMember = t.id;
            }
            // The followed member gets a soft disc in their colour behind the face.
            if (t.id.equals(follow)) {
                Draw.disc(g, p.f_82470_, p.f_82471_, 9, Draw.alpha(t.color, 0.35f));
            }
            Draw.face(g, t.id, (int) p.f_82470_ - size / 2, (int) p.f_82471_ - size / 2, size, t.color, !online);
            // The local player's own name gets a star appended.
            String name = t.name + (self != null && t.id.equals(self.m_20148_()) ? " \u2605" : "");
            int nw = font().m_92895_(name);
            g.m_280509_((int) p.f_82470_ - nw / 2 - 2, (int) p.f_82471_ + size / 2 + 2, (int) p.f_82470_ + nw / 2 + 2, (int) p.f_82471_ + size / 2 + 12, 0xC0101820);
            g.m_280056_(font(), name, (int) p.f_82470_ - nw / 2, (int) p.f_82471_ + size / 2 + 3, 0xFF000000 | t.color, false);
            // The tooltip needs a member entry; a trail whose member is unknown still draws but
            // shows no tip.
            if (hover && m != null) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.m_237113_(t.name).m_130938_(st -> st.m_178520_(t.color)));
                if (online) {
                    tip.add(Component.m_237110_("map.rkdcommander.member_info", (int) Math.ceil(m.health), (int) m.maxHealth,
                            m.food, (int) m.y));
                    // The distance line appears only when the member's dimension string equals the
                    // local player's level key, and it shows the integer square root of
                    // self.m_20275_ at the member's position.
                    if (self != null && m.dim.equals(self.m_9236_().m_46472_().m_135782_().toString())) {
                        tip.add(Component.m_237110_("map.rkdcommander.distance_you",
                                (int) Math.sqrt(self.m_20275_(m.x, m.y, m.z))).m_130938_(st -> st.m_178520_(0x8AA5A8)));
                    }
                } else {
                    tip.add(Component.m_237115_("map.rkdcommander.offline").m_130938_(st -> st.m_178520_(0x56707A)));
                }
                tip.add(Component.m_237115_("map.rkdcommander.click_follow").m_130938_(st -> st.m_178520_(0x56707A)));
                hoverTip = tip;
            }
        }
    }

    private void drawCursor(GuiGraphics g, int mx, int my) {
        // Hidden while dragging, and outside the map.
        if (!VIEW.contains(mx, my) || dragging) {
            return;
        }
        // The shown coordinates use the same surface lookup as clicks, so they tell where a marker
        // would land.
        double[] w = VIEW.toWorld(mx, my, this::heightAt);
        if (tool != Tool.POINTER && tool != Tool.ERASE) {
            MarkerType type = toolType();
            if (type != null) {
                Draw.pin(g, mx, my - 15, 13, type.color, type.glyph, true);
            }
        }
        String coords = String.format(Locale.ROOT, "%d / %d / %d", Mth.m_14107_(w[0]), Mth.m_14107_(w[1]), Mth.m_14107_(w[2]));
        int cw = font().m_92895_(coords);
        g.m_280509_(mapX + 4, mapY + mapH - 14, mapX + 10 + cw, mapY + mapH - 3, 0xC0101820);
        g.m_280056_(font(), coords, mapX + 7, mapY + mapH - 12, 0xFF8AA5A8, false);
    }

    /**
     * Null for POINTER, ROUTE and ERASE, which place no marker.
     */
    @Nullable
    private MarkerType toolType() {
        return switch (tool) {
            case GO -> MarkerType.GO;
            case DANGER -> MarkerType.DANGER;
            case ORE -> MarkerType.ORE;
            case LOOT -> MarkerType.LOOT;
            case REGROUP -> MarkerType.REGROUP;
            default -> null;
        };
    }

    /**
     * Rebuilds chipBounds and chipIds on every frame; the first chip is the free camera (id null),
     * then one chip per member until the next would pass 60 px short of the map's right edge.
     */
    private void drawFollowChips(GuiGraphics g, int mx, int my) {
        chipBounds.clear();
        chipIds.clear();
        int cx = mapX + 4;
        int cy = mapY + 4;
        Component free = Component.m_237115_("map.rkdcommander.free");
        int fw = font().m_92852_(free) + 12;
        chip(g, cx, cy, fw, follow == null, 0x8AA5A8, mx, my);
        g.m_280614_(font(), free, cx + 6, cy + 4, follow == null ? 0xFF2EC4B6 : 0xFFE6F1F1, false);
        chipBounds.add(new int[]{cx, cy, fw, 16});
        chipIds.add(null);
        cx += fw + 3;
        for (ClientState.Member m : ClientState.members) {
            String name = Theme.clip(font(), m.name, 70);
            int w = font().m_92895_(name) + 26;
            if (cx + w > mapX + mapW - 60) {
                break;
            }
            boolean sel = m.id.equals(follow);
            chip(g, cx, cy, w, sel, m.color, mx, my);
            Draw.face(g, m.id, cx + 4, cy + 4, 8, m.color, !m.online);
            g.m_280056_(font(), name, cx + 16, cy + 4, sel ? 0xFF000000 | m.color : m.online ? 0xFFE6F1F1 : 0xFF56707A, false);
            if (m.online) {
                // mini health bar
                float hp = m.health / m.maxHealth;
                g.m_280509_(cx + 16, cy + 13, cx + w - 4, cy + 14, 0xFF2A3A42);
                // The health bar fills (w - 20) × health / maxHealth pixels and turns red below 35
                // %.
                g.m_280509_(cx + 16, cy + 13, cx + 16 + (int) ((w - 20) * hp), cy + 14, hp < 0.35f ? 0xFFE5534B : 0xFF7BD88F);
            }
            chipBounds.add(new int[]{cx, cy, w, 16});
            chipIds.add(m.id);
            cx += w + 3;
        }
    }

    private void chip(GuiGraphics g, int x, int y, int w, boolean selected, int color, int mx, int my) {
        boolean hover = mx >= x && my >= y && mx < x + w && my < y + 16;
        Theme.round(g, x, y, w, 16, selected ? 0xF0173E40 : hover ? 0xF0243844 : 0xE0101820);
        Theme.outline(g, x, y, w, 16, selected ? 0xFF000000 | color : 0xFF24414A);
    }

    /**
     * Parallel lists: entry i of chipBounds is the {x, y, width, height} of the chip whose follow
     * id is entry i of chipIds; mouseClicked reads them as left by the last frame.
     */
    private final List<int[]> chipBounds = new ArrayList<>();
    private final List<UUID> chipIds = new ArrayList<>();

    /**
     * Nothing is drawn for a free camera or when the followed id has no member entry.
     */
    private void drawFollowCard(GuiGraphics g) {
        if (follow == null) {
            return;
        }
        ClientState.Member m = ClientState.member(follow);
        if (m == null) {
            return;
        }
        int cw = 156;
        int ch = 38;
        int cx = mapX + 4;
        int cy = mapY + mapH - ch - 18;
        Theme.round(g, cx, cy, cw, ch, 0xE8101820);
        Theme.outline(g, cx, cy, cw, ch, 0xFF000000 | m.color);
        Draw.face(g, m.id, cx + 5, cy + 5, 12, m.color, !m.online);
        g.m_280056_(font(), Theme.clip(font(), m.name, cw - 26), cx + 22, cy + 5, 0xFF000000 | m.color, false);
        Component state = !m.online ? Component.m_237115_("map.rkdcommander.offline")
                : m.underground ? Component.m_237110_("map.rkdcommander.underground", (int) m.y)
                : Component.m_237110_("map.rkdcommander.surface", (int) m.y);
        g.m_280056_(font(), Theme.clip(font(), state.getString(), cw - 26), cx + 22, cy + 15, 0xFF8AA5A8, false);
        // Online members get two 56 px bars: health as health / maxHealth, food as food / 20.
        if (m.online) {
            float hp = m.health / m.maxHealth;
            g.m_280509_(cx + 5, cy + 28, cx + 5 + 56, cy + 32, 0xFF2A3A42);
            g.m_280509_(cx + 5, cy + 28, cx + 5 + (int) (56 * hp), cy + 32, hp < 0.35f ? 0xFFE5534B : 0xFFE05A6A);
            g.m_280509_(cx + 66, cy + 28, cx + 66 + 56, cy + 32, 0xFF2A3A42);
            g.m_280509_(cx + 66, cy + 28, cx + 66 + (int) (56 * m.food / 20f), cy + 32, 0xFFC8914A);
        }
    }

    private void drawCompass(GuiGraphics g, int cx, int cy) {
        Draw.disc(g, cx, cy, 15, 0xE0101820);
        Draw.disc(g, cx, cy, 14, 0xFF16222A);
        // The yaw is turned from degrees to radians and negated.
        float a = -VIEW.yaw * 0.017453292f;
        float sx = Mth.m_14031_(-a);
        float sy = -Mth.m_14089_(-a);
        // needle: red end points north
        Draw.Lines l = new Draw.Lines(g);
        // (sx, sy) is the screen direction of the red end; (px, py) = (-sy, sx) is that direction
        // turned a quarter turn, used for the needle's width of 3.5 px on each side.
        float px = -sy;
        float py = sx;
        l.quad(cx + sx * 11, cy + sy * 11, cx + px * 3.5f, cy + py * 3.5f, cx, cy, cx - px * 3.5f, cy - py * 3.5f, 0xFFE5534B);
        l.quad(cx - sx * 11, cy - sy * 11, cx - px * 3.5f, cy - py * 3.5f, cx, cy, cx + px * 3.5f, cy + py * 3.5f, 0xFFE6F1F1);
        l.end();
        // The "N" sits 20 px out along the red end's direction.
        g.m_280056_(font(), "N", (int) (cx + sx * 20) - 2, (int) (cy + sy * 20) - 4, 0xFFE6F1F1, false);
    }

    private void drawInfo(GuiGraphics g) {
        // Tilt is rounded to whole units and zoom is shown to one decimal.
        String info = Component.m_237110_("map.rkdcommander.view_info",
                Math.round(VIEW.tilt), String.format(Locale.ROOT, "%.1f", VIEW.zoom)).getString();
        int iw = font().m_92895_(info);
        g.m_280509_(mapX + mapW - iw - 10, mapY + 42, mapX + mapW - 3, mapY + 53, 0xC0101820);
        g.m_280056_(font(), info, mapX + mapW - iw - 7, mapY + 44, 0xFF56707A, false);

        Component hint = switch (tool) {
            case POINTER -> Component.m_237115_("map.rkdcommander.hint.pointer");
            // The route hint changes once the first point is placed.
            case ROUTE -> Component.m_237115_(routePoints.isEmpty() ? "map.rkdcommander.hint.route" : "map.rkdcommander.hint.route_more");
            case ERASE -> Component.m_237115_("map.rkdcommander.hint.erase");
            default -> Component.m_237115_("map.rkdcommander.hint.ping");
        };
        String h = Theme.clip(font(), hint.getString(), mapW - 150);
        int hw = font().m_92895_(h);
        g.m_280509_(mapX + mapW - hw - 10, mapY + mapH - 14, mapX + mapW - 3, mapY + mapH - 3, 0xC0101820);
        g.m_280056_(font(), h, mapX + mapW - hw - 7, mapY + mapH - 12, 0xFF8AA5A8, false);

        // A banner with the scrub offset appears only while not live.
        if (scrubT != Long.MAX_VALUE) {
            Component past = Component.m_237110_("map.rkdcommander.past", ago(ClientState.now() - timeT()));
            int pw = font().m_92852_(past) + 12;
            int px = mapX + (mapW - pw) / 2;
            Theme.round(g, px, mapY + 24, pw, 14, 0xE04A3A10);
            g.m_280614_(font(), past, px + 6, mapY + 27, 0xFFF2C14E, false);
        }
    }

    private void drawLoading(GuiGraphics g) {
        // Shown only while RemoteWorld holds nothing at all.
        if (RemoteWorld.get().size() != 0) {
            return;
        }
        Component c = Component.m_237115_("map.rkdcommander.loading");
        int cw = font().m_92852_(c) + 16;
        Theme.round(g, mapX + (mapW - cw) / 2, mapY + mapH / 2 - 8, cw, 16, 0xE0101820);
        Theme.centered(g, font(), c.getString(), mapX + mapW / 2, mapY + mapH / 2 - 4, 0xFF8AA5A8);
    }

    // === timeline ================================================================================

    private void drawTimeline(GuiGraphics g, int mx, int my) {
        int[] b = timelineBar();
        int bx = b[0];
        int by = b[1];
        int bw = b[2];
        Theme.round(g, bx, by, bw, 18, 0xFF0B1217);
        Theme.outline(g, bx, by, bw, 18, 0xFF24414A);

        long now = ClientState.now();
        long ret = retentionTicks();
        // minute ticks
        for (int min = 0; min <= ret / 1200; min += 5) {
            int tx = bx + 2 + (int) ((bw - 4) * (1 - (min * 1200.0 / ret)));
            g.m_280509_(tx, by + 12, tx + 1, by + 16, 0xFF24414A);
            // Labels only on multiples of 10 minutes other than 0, only on bars wider than 200 px,
            // and not within 40 px of the head.
            if (min % 10 == 0 && min > 0 && bw > 200 && Math.abs(tx - headX()) > 40) {
                String label = "-" + min + "m";
                g.m_280056_(font(), label, tx - font().m_92895_(label) / 2, by + 2, 0xFF56707A, false);
            }
        }
        // event marks from all trails
        for (ClientState.Trail t : ClientState.trails.values()) {
            for (TrailMsg.Event e : t.events) {
                // Event marks are placed by their age against now, not against the scrub time, so
                // marks after the head still show.
                long age = now - e.t();
                if (age < 0 || age > ret) {
                    continue;
                }
                int ex = bx + 2 + (int) ((bw - 4) * (1 - (double) age / ret));
                g.m_280509_(ex, by + 10, ex + 2, by + 17, e.kind() == 0 ? 0xFFF05252 : 0xFF38D9F5);
            }
        }
        // head: age from now to scrub time
        long t = timeT();
        // The head sits where the age of the shown time falls on the bar, clamped to its ends.
        int hx = bx + 2 + (int) ((bw - 4) * (1 - Mth.m_14008_((double) (now - t) / ret, 0, 1)));
        g.m_280509_(bx + 2, by + 8, hx, by + 10, 0xFF1B6F68);
        g.m_280509_(hx - 1, by + 1, hx + 2, by + 17, scrubT == Long.MAX_VALUE ? 0xFF2EC4B6 : 0xFFF2C14E);
        String label = scrubT == Long.MAX_VALUE ? Component.m_237115_("map.rkdcommander.now").getString()
                : "-" + ago(now - t);
        int lw = font().m_92895_(label);
        // The head label is kept inside the bar even when the head is near its right end.
        g.m_280056_(font(), label, Mth.m_14045_(hx + 4, bx + 2, bx + bw - lw - 2), by + 2,
                scrubT == Long.MAX_VALUE ? 0xFF2EC4B6 : 0xFFF2C14E, false);
    }

    /**
     * Same head position as drawTimeline, used there to keep minute labels away from the head.
     */
    private int headX() {
        int[] b = timelineBar();
        long now = ClientState.now();
        return b[0] + 2 + (int) ((b[2] - 4) * (1 - Mth.m_14008_((double) (now - timeT()) / retentionTicks(), 0, 1)));
    }

    @Override
    void renderOver(GuiGraphics g, int mx, int my, float pt) {
        // The tip from the draw passes is shown only over the map and not during a drag, and it is
        // always cleared so that a stale tip does not outlive its hover.
        if (hoverTip != null && VIEW.contains(mx, my) && !dragging) {
            g.m_280666_(font(), hoverTip, mx, my);
        }
        hoverTip = null;
    }

    // === input ===================================================================================

    private void keyboardMove(float dt) {
        long win = Minecraft.m_91087_().m_91268_().m_85439_();
        // No movement while the focused widget is an EditBox, so typing does not move the map.
        if (screen.m_7222_() instanceof EditBox) {
            return;
        }
        // Screen-relative speed: 220 / zoom blocks per second, so at zoom 2 and dt = 0.05 s a key
        // moves 5.5 blocks.
        double speed = 220 / VIEW.zoom * dt;
        double right = 0;
        double up = 0;
        // W/S/D/A or the arrow keys move, Q/E rotate, R/F tilt
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_W) || InputConstants.m_84830_(win, GLFW.GLFW_KEY_UP)) {
            up += speed;
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_S) || InputConstants.m_84830_(win, GLFW.GLFW_KEY_DOWN)) {
            up -= speed;
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_D) || InputConstants.m_84830_(win, GLFW.GLFW_KEY_RIGHT)) {
            right += speed;
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_A) || InputConstants.m_84830_(win, GLFW.GLFW_KEY_LEFT)) {
            right -= speed;
        }
        if (right != 0 || up != 0) {
            // Any keyboard pan frees the camera; rotating and tilting keep the follow target.
            setFollow(null);
            VIEW.move(right, up);
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_Q)) {
            // Rotation runs at 90 and tilt at 45 units per second of frame time.
            VIEW.rotate(-90 * dt);
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_E)) {
            VIEW.rotate(90 * dt);
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_R)) {
            VIEW.tiltBy(-45 * dt);
        }
        if (InputConstants.m_84830_(win, GLFW.GLFW_KEY_F)) {
            VIEW.tiltBy(45 * dt);
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int button) {
        int[] tb = timelineBar();
        if (button == 0 && mx >= tb[0] && mx < tb[0] + tb[2] && my >= tb[1] && my < tb[1] + tb[3]) {
            draggingTimeline = true;
            scrubTo(mx);
            return true;
        }
        for (int i = 0; i < chipBounds.size(); i++) {
            int[] c = chipBounds.get(i);
            if (mx >= c[0] && my >= c[1] && mx < c[0] + c[2] && my < c[1] + c[3]) {
                setFollow(chipIds.get(i));
                return true;
            }
        }
        if (VIEW.contains(mx, my)) {
            dragging = true;
            dragButton = button;
            dragDist = 0;
            pressX = mx;
            pressY = my;
            return true;
        }
        return false;
    }

    private void scrubTo(double mx) {
        int[] tb = timelineBar();
        // Fraction along the bar between its 2 px insets; beyond 0.995 it snaps to live. With 6000
        // ticks of retention, f = 0.5 gives now - 3000.
        double f = Mth.m_14008_((mx - tb[0] - 2) / (tb[2] - 4), 0, 1);
        long now = ClientState.now();
        if (f > 0.995) {
            scrubT = Long.MAX_VALUE;
        } else {
            scrubT = now - (long) ((1 - f) * retentionTicks());
        }
    }

    @Override
    boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingTimeline) {
            scrubTo(mx);
            return true;
        }
        if (!dragging) {
            return false;
        }
        dragDist += Math.abs(dx) + Math.abs(dy);
        // Movement below 3 px in total is ignored, so a shaky click still counts as a click on
        // release.
        if (dragDist < 3) {
            return true;
        }
        if (dragButton == 0) {
            setFollow(null);
            // A left drag frees the camera and pans; a right drag rotates by 0.6 per px of dx and
            // tilts by -0.5 per px of dy.
            VIEW.pan(dx, dy);
        } else if (dragButton == 1) {
            VIEW.rotate((float) dx * 0.6f);
            VIEW.tiltBy((float) -dy * 0.5f);
        }
        return true;
    }

    @Override
    boolean mouseReleased(double mx, double my, int button) {
        if (draggingTimeline) {
            draggingTimeline = false;
            return true;
        }
        if (!dragging) {
            return false;
        }
        dragging = false;
        // Only a press that moved less than 3 px in total counts as a click.
        if (dragDist < 3) {
            click(mx, my, button);
        }
        return true;
    }

    private void click(double mx, double my, int button) {
        // Right click finishes a route of two or more points; with any other tool, or a route of
        // fewer points, it drops back to the pointer and discards those points.
        if (button == 1) {
            if (tool == Tool.ROUTE && routePoints.size() >= 2) {
                finishRoute();
            } else if (tool != Tool.POINTER) {
                tool = Tool.POINTER;
                routePoints.clear();
            }
            return;
        }
        if (button != 0) {
            return;
        }
        // with the pointer, a click on a member follows them
        if (hoveredMember != null && tool == Tool.POINTER) {
            setFollow(hoveredMember);
            return;
        }
        double[] w = VIEW.toWorld(mx, my, this::heightAt);
        switch (tool) {
            case POINTER -> {
                if (hoveredMember != null) {
                    setFollow(hoveredMember);
                }
            }
            case ROUTE -> {
                // At least 2 points are allowed whatever the "maxRoute" permission says; clicks
                // beyond the limit are ignored.
                int max = Math.max(2, ClientState.perms.m_128451_("maxRoute"));
                if (routePoints.size() < max) {
                    // straight click-to-click on the seen surface
                    routePoints.add(new float[]{(float) w[0], (float) w[1], (float) w[2]});
                }
            }
            case ERASE -> {
                // A hovered marker is erased before a hovered route.
                if (hoveredMarker != null) {
                    remove(hoveredMarker.id);
                } else if (hoveredRoute != null) {
                    remove(hoveredRoute.id);
                }
            }
            default -> {
                MarkerType type = toolType();
                if (type != null) {
                    CompoundTag t = new CompoundTag();
                    // The marker type goes to the server as its enum ordinal, with the viewed
                    // dimension and an empty label.
                    t.m_128405_("type", type.ordinal());
                    t.m_128359_("dim", viewDim());
                    t.m_128347_("x", w[0]);
                    t.m_128347_("y", w[1]);
                    t.m_128347_("z", w[2]);
                    t.m_128359_("label", "");
                    Net.toServer("marker.place", t);
                }
            }
        }
    }

    private void remove(int id) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", id);
        Net.toServer("marker.remove", t);
    }

    /** Sends the route being drawn if it has at least two points, then discards the points. */
    void finishRoute() {
        if (routePoints.size() >= 2) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("dim", viewDim());
            int[] pts = new int[routePoints.size() * 3];
            for (int i = 0; i < routePoints.size(); i++) {
                for (int k = 0; k < 3; k++) {
                    pts[i * 3 + k] = Float.floatToIntBits(routePoints.get(i)[k]);
                }
            }
            t.m_128365_("points", new IntArrayTag(pts));
            t.m_128405_("color", 0x4ADE80);
            t.m_128359_("label", "");
            Net.toServer("route.place", t);
        }
        routePoints.clear();
    }

    @Override
    boolean mouseScrolled(double mx, double my, double delta) {
        if (VIEW.contains(mx, my)) {
            VIEW.zoomAt(mx, my, delta);
            return true;
        }
        return false;
    }

    @Override
    boolean keyPressed(int key, int scan, int mods) {
        // Backspace and Enter leave the switch when they have nothing to do; they are not in 1–8,
        // so they end in false.
        switch (key) {
            case GLFW.GLFW_KEY_SPACE -> {
                playing = !playing;
                if (playing && scrubT == Long.MAX_VALUE) {
                    scrubT = ClientState.now() - retentionTicks();
                }
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_UP -> {
                cutY++;
                cutFollows = false;
                if (cutSlider != null) {
                    cutSlider.set(cutY);
                }
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_DOWN -> {
                cutY--;
                cutFollows = false;
                if (cutSlider != null) {
                    cutSlider.set(cutY);
                }
                return true;
            }
            case GLFW.GLFW_KEY_C -> {
                // Page Up/Down and C and X only check for "OFF"; C steps through every mode in
                // declaration order and rebuilds the widgets.
                if (!"OFF".equals(ClientState.perms.m_128461_("cave"))) {
                    cutMode = Cut.Mode.values()[(cutMode.ordinal() + 1) % Cut.Mode.values().length];
                    screen.rebuildPublic();
                }
                return true;
            }
            case GLFW.GLFW_KEY_X -> {
                if (!"OFF".equals(ClientState.perms.m_128461_("cave"))) {
                    // Toggles x-ray: entering remembers the previous mode, leaving restores it;
                    // NONE → X → XRAY → X → NONE.
                    if (cutMode == Cut.Mode.XRAY) {
                        cutMode = beforeXray == Cut.Mode.XRAY ? Cut.Mode.NONE : beforeXray;
                    } else {
                        beforeXray = cutMode;
                        cutMode = Cut.Mode.XRAY;
                    }
                    screen.rebuildPublic();
                }
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                // Cycles free camera, then each member in list order; a follow id not in the list
                // gives index -1, so the next step is the free camera.
                List<UUID> ids = new ArrayList<>();
                ids.add(null);
                ClientState.members.forEach(m -> ids.add(m.id));
                int i = ids.indexOf(follow);
                setFollow(ids.get((i + 1) % ids.size()));
                return true;
            }
            case GLFW.GLFW_KEY_L -> {
                scrubT = Long.MAX_VALUE;
                playing = false;
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!routePoints.isEmpty()) {
                    routePoints.remove(routePoints.size() - 1);
                    return true;
                }
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (tool == Tool.ROUTE) {
                    finishRoute();
                    return true;
                }
            }
            default -> {
            }
        }
        // keys 1 to 8
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_8) {
            // Key 1 selects GO and key 7 selects POINTER, the same order as the button grid.
            Tool[] order = {Tool.GO, Tool.DANGER, Tool.ORE, Tool.LOOT, Tool.REGROUP, Tool.ROUTE, Tool.POINTER, Tool.ERASE};
            selectTool(order[key - GLFW.GLFW_KEY_1]);
            return true;
        }
        return false;
    }

    void selectTool(Tool t) {
        // the points of an unfinished route are discarded, the server has not seen them
        if (tool == Tool.ROUTE && t != Tool.ROUTE) {
            routePoints.clear();
        }
        tool = t;
    }

    @Override
    boolean escape() {
        if (!routePoints.isEmpty()) {
            routePoints.clear();
            return true;
        }
        if (tool != Tool.POINTER) {
            tool = Tool.POINTER;
            return true;
        }
        return false;
    }

    @Override
    void removed() {
        // Keeps the follow target for the next MapPanel.
        followStatic = follow;
    }

    // === tool buttons ============================================================================

    private final class ToolButton extends Widgets.FlatButton {
        private final Tool t;

        ToolButton(int x, int y, int w, int h, Tool t) {
            super(x, y, w, h, Component.m_237115_("map.rkdcommander.tool." + t.name().toLowerCase(Locale.ROOT)), null);
            this.t = t;
            // Selection goes through selectTool, so leaving the route tool discards its unfinished
            // points.
            onPress = () -> selectTool(t);
            tip(Component.m_237115_("map.rkdcommander.tool." + t.name().toLowerCase(Locale.ROOT) + ".tip"));
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The highlight is recomputed from the panel's tool on every render.
            selected = tool == t;
            super.m_87963_(g, mouseX, mouseY, partialTick);
        }

        @Override
        protected void renderLabel(GuiGraphics g) {
            int color;
            String[] glyph;
            // Tools that place markers use their marker type's colour and glyph; route, erase and
            // pointer use fixed ones.
            switch (t) {
                case GO -> {
                    color = MarkerType.GO.color;
                    glyph = MarkerType.GO.glyph;
                }
                case DANGER -> {
                    color = MarkerType.DANGER.color;
                    glyph = MarkerType.DANGER.glyph;
                }
                case ORE -> {
                    color = MarkerType.ORE.color;
                    glyph = MarkerType.ORE.glyph;
                }
                case LOOT -> {
                    color = MarkerType.LOOT.color;
                    glyph = MarkerType.LOOT.glyph;
                }
                case REGROUP -> {
                    color = MarkerType.REGROUP.color;
                    glyph = MarkerType.REGROUP.glyph;
                }
                case ROUTE -> {
                    color = 0x4ADE80;
                    glyph = ROUTE_GLYPH;
                }
                case ERASE -> {
                    color = 0xF05252;
                    glyph = ERASE_GLYPH;
                }
                default -> {
                    color = 0xE6F1F1;
                    glyph = POINTER_GLYPH;
                }
            }
            Draw.glyph(g, glyph, m_252754_() + 3, m_252907_() + (f_93619_ - 9) / 2f, 1, 0xFF000000 | color);
            // The label is clipped to leave room for the 9 px glyph and its margins.
            String text = Theme.clip(font(), m_6035_().getString(), f_93618_ - 16);
            g.m_280056_(font(), text, m_252754_() + 14, m_252907_() + (f_93619_ - 8) / 2, textColor(), false);
        }
    }

    private static final String[] ROUTE_GLYPH = {
            "#........", "##.......", ".##......", "..#...##.", "..##.##.#", "...###..#", "........#", ".......##", "......##."};
    private static final String[] ERASE_GLYPH = {
            ".........", "....####.", "...#..##.", "..#..##..", ".#..##...", "#####....", ".###.....", ".........", "#########"};
    private static final String[] POINTER_GLYPH = {
            "#........", "##.......", "#.#......", "#..#.....", "#...#....", "#..###...", "#.#......", "##.......", "#........"};

    // === test seams ===============================================================================

    String uiTestInfo() {
        // One-line summary of world, mesh, trail, marker, follow and cut state for UI tests.
        return "sections=" + RemoteWorld.get().size() + " meshes=" + SectionMeshes.get().count()
                + " drawn=" + SectionMeshes.get().drawn()
                + " trails=" + ClientState.trails.size() + " markers=" + ClientState.markers.size()
                + " follow=" + follow + " cut=" + cutMode + "@" + cutY;
    }

    public void uiTestTool(String t) {
        selectTool(Tool.valueOf(t));
    }

    /**
     * Sets the cut directly, turns off height following so tick does not overwrite the height, and
     * rebuilds the widgets for the new mode.
     */
    public void uiTestCut(String mode, int y) {
        cutMode = Cut.Mode.valueOf(mode);
        cutY = y;
        cutFollows = false;
        screen.rebuildPublic();
    }

    public void uiTestCamera(double x, double z, float zoom, float tilt, float yaw) {
        VIEW.centerX = x;
        VIEW.centerZ = z;
        VIEW.zoom = zoom;
        VIEW.tilt = tilt;
        VIEW.yaw = yaw;
    }

    public void uiTestFollow(@Nullable UUID id) {
        setFollow(id);
    }

    public void uiTestScrub(long ticksAgo) {
        scrubT = ClientState.now() - ticksAgo;
        playing = false;
    }

    public void uiTestXray(int width, int height, int surface) {
        xrayWidth = width;
        xrayHeight = height;
        surfacePct = surface;
        cutMode = Cut.Mode.XRAY;
        screen.rebuildPublic();
    }

    public void uiTestLive() {
        scrubT = Long.MAX_VALUE;
        playing = false;
    }

    /**
     * Projects the world point at the camera height and clicks there with the left button, so the
     * placed position comes from toWorld and heightAt like a real click.
     */
    public void uiTestClick(double wx, double wz) {
        Vec2 p = VIEW.screen(wx, VIEW.referenceY, wz);
        click(p.f_82470_, p.f_82471_, 0);
    }

    /**
     * Replaces any unfinished route and sends it; fewer than two points are dropped without a
     * message.
     */
    public void uiTestRoute(List<float[]> pts) {
        routePoints.clear();
        routePoints.addAll(pts);
        finishRoute();
    }
}
