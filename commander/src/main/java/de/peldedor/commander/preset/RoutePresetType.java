/*
 * Packs marker pins and route polylines into a tag payload and places them back for a player
 * through the server's marker store. payload writes a markers list and a routes list; applyPayload
 * reads both, places each entry via Markers.place or Markers.placeRoute and returns a count plus a
 * few errors. apply calls applyPayload without an origin, while other callers can pass one to move
 * the whole bundle. validate only checks marker permission, and describe reports the two list
 * sizes.
 */
package de.peldedor.commander.preset;

import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.marker.Markers;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.server.Perms;
import de.peldedor.core.preset.Preset;
import de.peldedor.core.preset.PresetResult;
import de.peldedor.core.preset.PresetType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * A preset that bundles marker pins and route polylines. Apply places the bundle at its stored
 * coordinates.
 */
public final class RoutePresetType extends PresetType {

    /**
     * Identifier under which this preset type is registered; also handed to the superclass
     * constructor.
     */
    public static final ResourceLocation ID = new ResourceLocation("rkdcommander", "route");
    public static final RoutePresetType INSTANCE = new RoutePresetType();

    private RoutePresetType() {
        super(ID);
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public Component applyLabel() {
        return Component.m_237115_("preset.rkdcommander.route.apply");
    }

    @Override
    public ItemStack icon(Preset preset) {
        return preset.icon.m_41619_() ? new ItemStack(Items.f_42676_) : preset.icon;
    }

    /** Builds the route payload; route points are stored as float bits in an int array. */
    public static CompoundTag payload(List<Marker> markers, List<Route> routes) {
        CompoundTag t = new CompoundTag();
        ListTag ms = new ListTag();
        for (Marker m : markers) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("type", m.type.name());
            mt.m_128359_("dim", m.dim);
            mt.m_128347_("x", m.x);
            mt.m_128347_("y", m.y);
            mt.m_128347_("z", m.z);
            mt.m_128359_("label", m.label);
            ms.add(mt);
        }
        ListTag rs = new ListTag();
        for (Route r : routes) {
            CompoundTag rt = new CompoundTag();
            rt.m_128359_("dim", r.dim);
            // Each point takes three ints, so two points give six entries and point i's y sits at
            // index i * 3 + 1; only the first three components of each float array are read, and
            // the bit conversion keeps the exact float value.
            int[] pts = new int[r.points.size() * 3];
            for (int i = 0; i < r.points.size(); i++) {
                for (int k = 0; k < 3; k++) pts[i * 3 + k] = Float.floatToIntBits(r.points.get(i)[k]);
            }
            rt.m_128365_("points", new IntArrayTag(pts));
            rt.m_128405_("color", r.color);
            rt.m_128359_("label", r.label);
            rs.add(rt);
        }
        t.m_128365_("markers", ms);
        t.m_128365_("routes", rs);
        return t;
    }

    @Override
    public List<Component> validate(ServerPlayer player, Preset preset) {
        // Only marker permission is checked; the payload is not inspected here, so malformed
        // entries show up later as skips or placement errors.
        if (!Perms.canPlaceMarkers(player)) {
            return List.of(Component.m_237115_("marker.rkdcommander.error.permission"));
        }
        return List.of();
    }

    @Override
    public PresetResult apply(ServerPlayer player, Preset preset, CompoundTag options) {
        // A null origin means no offset, so entries land at their stored coordinates; the result
        // counts as successful even when some placements failed, with the failures as extra lines.
        List<Component> lines = applyPayload(player, preset.payload, null);
        return new PresetResult(true, lines);
    }

    /**
     * Places a bundle payload. With {@code origin} null the bundle lands at its stored coordinates;
     * otherwise it is shifted so its first marker lands on the origin. Returns a result line with
     * the placed count plus up to three errors.
     */
    public static List<Component> applyPayload(ServerPlayer p, CompoundTag payload, @Nullable Vec3 origin) {
        Markers markers = Markers.get(p.f_8924_);
        // The time value is read once and passed to every placement, so all entries of the bundle
        // share the same timestamp.
        long now = p.f_8924_.m_129783_().m_46467_();
        int placed = 0;
        List<Component> errors = new ArrayList<>();
        double ox = 0;
        double oy = 0;
        double oz = 0;
        ListTag ms = payload.m_128437_("markers", 10);
        ListTag rs = payload.m_128437_("routes", 10);
        // The offset comes from the first marker only and is applied to routes too; with no
        // markers an origin is ignored. Example: origin (100, 64, 100) and first marker (10, 70,
        // -5) give an offset of (90, -6, 105).
        if (origin != null && !ms.isEmpty()) {
            // Shift the whole bundle so its first marker lands on the origin.
            CompoundTag f = ms.m_128728_(0);
            ox = origin.f_82479_ - f.m_128459_("x");
            oy = origin.f_82480_ - f.m_128459_("y");
            oz = origin.f_82481_ - f.m_128459_("z");
        }
        for (Tag tag : ms) {
            CompoundTag t = (CompoundTag) tag;
            MarkerType type;
            try {
                // A type name that is not a MarkerType constant makes valueOf throw; such entries
                // are skipped without counting as placed or adding an error.
                type = MarkerType.valueOf(t.m_128461_("type"));
            } catch (IllegalArgumentException e) {
                continue;
            }
            Component err = markers.place(p, type, t.m_128461_("dim"),
                    t.m_128459_("x") + ox, t.m_128459_("y") + oy, t.m_128459_("z") + oz,
                    t.m_128461_("label"), now);
            // placed counts markers and routes together, while errors keeps only the first three
            // failures across both loops; later failures are dropped.
            if (err == null) placed++;
            else if (errors.size() < 3) errors.add(err);
        }
        for (Tag tag : rs) {
            CompoundTag t = (CompoundTag) tag;
            int[] raw = t.m_128465_("points");
            List<float[]> pts = new ArrayList<>();
            // Points are rebuilt in triples and a trailing incomplete triple is ignored: seven
            // ints yield two points.
            for (int i = 0; i + 2 < raw.length; i += 3) {
                // The double offset is narrowed to float before adding, so route points lose
                // precision that marker coordinates keep.
                pts.add(new float[] {Float.intBitsToFloat(raw[i]) + (float) ox,
                        Float.intBitsToFloat(raw[i + 1]) + (float) oy,
                        Float.intBitsToFloat(raw[i + 2]) + (float) oz});
            }
            Component err = markers.placeRoute(p, t.m_128461_("dim"), pts, t.m_128451_("color"),
                    t.m_128461_("label"), now);
            if (err == null) placed++;
            else if (errors.size() < 3) errors.add(err);
        }
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237110_("preset.rkdcommander.route.applied", placed));
        out.addAll(errors);
        return out;
    }

    @Override
    public List<Component> describe(Player player, Preset preset, CompoundTag clientInfo) {
        // Counts stored entries without placing or validating them, so entries with unknown marker
        // types are still included.
        return List.of(Component.m_237110_("preset.rkdcommander.route.describe",
                preset.payload.m_128437_("markers", 10).size(),
                preset.payload.m_128437_("routes", 10).size()));
    }
}
