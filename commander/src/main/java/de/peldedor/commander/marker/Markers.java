package de.peldedor.commander.marker;

import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.server.Perms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side store for party-shared markers and routes, in one world-global
 * SavedData. Each visibility group's items are invisible to other groups.
 * Permissions and limits are re-validated here on the server.
 */
public final class Markers extends SavedData {

    /**
     * This is the saved-data name. Changing it leaves existing saves unread.
     */
    public static final String NAME = "rkdcommander_markers";

    /** Visibility groups, keyed by the party's group key. */
    private final Map<UUID, Group> groups = new HashMap<>();
    /**
     * Markers and routes share one counter, so one id names at most one item across both lists. It
     * starts at 1 because remove treats id 0 as clear-all.
     */
    private int nextId = 1;
    /** Keys whose group changed since the last {@link #takeChanged()} call. */
    private final Set<UUID> changed = new HashSet<>();
    /** The most recently placed marker. */
    public Marker lastPlaced;

    public static Markers get(MinecraftServer server) {
        // The data always lives on the overworld, so there is one world-global instance whatever
        // dimension the player is in.
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(Markers::load, Markers::new, NAME);
    }

    public static final class Group {
        public final List<Marker> markers = new ArrayList<>();
        public final List<Route> routes = new ArrayList<>();
    }

    public Group group(UUID key) {
        // A lookup creates an empty group. Empty groups are skipped on save.
        return groups.computeIfAbsent(key, k -> new Group());
    }

    public Group visibleTo(ServerPlayer p) {
        return group(Parties.get(p.f_8924_).groupKey(p.m_20148_()));
    }

    /** Records a group mutation: mark the key changed and persist. */
    private void touch(UUID key) {
        changed.add(key);
        m_77762_();
    }

    /** Group keys mutated since the previous call; the set is cleared afterwards. */
    public Set<UUID> takeChanged() {
        // The set is copied before clearing, so the caller keeps a snapshot.
        Set<UUID> out = new HashSet<>(changed);
        changed.clear();
        return out;
    }

    /** A player's own markers+routes in one group (drives the per-player budget). */
    private int ownCount(Group g, UUID owner) {
        int n = 0;
        for (Marker m : g.markers) if (m.owner.equals(owner)) n++;
        for (Route r : g.routes) if (r.owner.equals(owner)) n++;
        return n;
    }

    /**
     * Reclaim one of {@code owner}'s own slots in this group by dropping their
     * OLDEST item (marker or route, by created-time). Returns true if one was evicted.
     * Only ever touches the owner's own items, never another player's.
     */
    private static boolean evictOldest(Group g, UUID owner) {
        Marker om = null;
        for (Marker m : g.markers)
            if (m.owner.equals(owner) && (om == null || m.created < om.created)) om = m;
        Route or = null;
        for (Route r : g.routes)
            if (r.owner.equals(owner) && (or == null || r.created < or.created)) or = r;
        if (om == null && or == null) return false;
        // When a marker and a route have equal created times, the marker is evicted.
        if (or != null && (om == null || om.created > or.created)) g.routes.remove(or);
        else g.markers.remove(om);
        return true;
    }

    private static boolean validPos(ServerPlayer p, double x, double y, double z) {
        // This runs first because NaN fails every comparison and would pass the bound checks
        // below.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        // The accepted ranges are |x| and |z| below 30,000,000 and y strictly between -2048 and
        // 4096.
        if (Math.abs(x) >= 30_000_000 || Math.abs(z) >= 30_000_000) return false;
        if (y <= -2048 || y >= 4096) return false;
        return true;
    }

    /** @return error component, or null on success. */
    public Component place(ServerPlayer p, MarkerType type, String dim,
                           double x, double y, double z, String label, long now) {
        if (!Perms.canPlaceMarkers(p))
            return Component.m_237115_("marker.rkdcommander.error.permission");
        // SUPPLY markers cannot be placed through this method.
        if (type == MarkerType.SUPPLY)
            return Component.m_237115_("marker.rkdcommander.error.type");
        if (!validPos(p, x, y, z) || dim == null || dim.length() > 100)
            return Component.m_237115_("marker.rkdcommander.error.position");

        Rules.Markers rules = RulesStore.get().markers;
        UUID key = Parties.get(p.f_8924_).groupKey(p.m_20148_());
        Group g = group(key);
        // At the limit, the player's oldest own item is evicted rather than the new one refused.
        // The error is only reached when the player owns nothing here yet is at the limit, i.e.
        // maxPerPlayer <= 0. All checks run first, so a rejected request never costs an existing
        // item.
        if (ownCount(g, p.m_20148_()) >= rules.maxPerPlayer && !evictOldest(g, p.m_20148_()))
            return Component.m_237110_("marker.rkdcommander.error.limit", rules.maxPerPlayer);

        Marker m = new Marker();
        m.id = nextId++;
        m.type = type;
        m.dim = dim;
        m.x = x; m.y = y; m.z = z;
        m.owner = p.m_20148_();
        m.ownerName = p.m_36316_().getName();
        // A null label becomes "". Labels are cut to 40 characters.
        m.label = label == null ? "" : (label.length() > 40 ? label.substring(0, 40) : label);
        m.created = now;
        // Seconds become ticks at 20 per second, e.g. 300 s gives now + 6000. The long multiply
        // avoids int overflow.
        m.expires = now + rules.lifetimeSeconds * 20L;
        g.markers.add(m);
        touch(key);
        // Only markers update lastPlaced. Routes do not.
        lastPlaced = m;
        return null;
    }

    /** Places a polyline route in the player's visibility group. @return error, or null. */
    public Component placeRoute(ServerPlayer p, String dim, List<float[]> points,
                                int color, String label, long now) {
        if (!Perms.canPlaceMarkers(p))
            return Component.m_237115_("marker.rkdcommander.error.permission");
        Rules.Markers rules = RulesStore.get().markers;
        // A polyline needs at least two points.
        if (points.size() < 2 || points.size() > rules.maxRoutePoints)
            return Component.m_237110_("marker.rkdcommander.error.route_points", rules.maxRoutePoints);
        if (dim == null || dim.length() > 100)
            return Component.m_237115_("marker.rkdcommander.error.position");
        for (float[] pt : points) {
            if (pt.length != 3 || !validPos(p, pt[0], pt[1], pt[2]))
                return Component.m_237115_("marker.rkdcommander.error.position");
        }
        UUID key = Parties.get(p.f_8924_).groupKey(p.m_20148_());
        Group g = group(key);
        if (ownCount(g, p.m_20148_()) >= rules.maxPerPlayer && !evictOldest(g, p.m_20148_()))
            return Component.m_237110_("marker.rkdcommander.error.limit", rules.maxPerPlayer);

        Route r = new Route();
        r.id = nextId++;
        r.dim = dim;
        // Points are cloned, so later writes to the caller's arrays do not alter the stored route.
        for (float[] pt : points) r.points.add(pt.clone());
        // Only the RGB bits are kept, e.g. 0xFF4ADE80 becomes 0x4ADE80.
        r.color = color & 0xFFFFFF;
        r.owner = p.m_20148_();
        r.ownerName = p.m_36316_().getName();
        r.label = label == null ? "" : (label.length() > 40 ? label.substring(0, 40) : label);
        r.created = now;
        r.expires = now + rules.lifetimeSeconds * 20L;
        g.routes.add(r);
        touch(key);
        return null;
    }

    /** id 0 = clear all of the sender's own markers AND routes. @return error, or null. */
    public Component remove(ServerPlayer p, int id) {
        Parties parties = Parties.get(p.f_8924_);
        UUID key = parties.groupKey(p.m_20148_());
        Group g = group(key);
        // Admins and party leaders may remove others' items by id. id 0 still clears only the
        // sender's own.
        boolean power = Perms.isAdmin(p) || parties.isLeader(p.m_20148_());
        boolean any = false;
        Iterator<Marker> it = g.markers.iterator();
        while (it.hasNext()) {
            Marker m = it.next();
            // A match on an id the player may not remove returns the error at once, without touch.
            if ((id == 0 && m.owner.equals(p.m_20148_())) || (m.id == id && (m.owner.equals(p.m_20148_()) || power))) {
                it.remove(); any = true;
            } else if (m.id == id) return Component.m_237115_("marker.rkdcommander.error.not_yours");
        }
        Iterator<Route> rit = g.routes.iterator();
        while (rit.hasNext()) {
            Route r = rit.next();
            if ((id == 0 && r.owner.equals(p.m_20148_())) || (r.id == id && (r.owner.equals(p.m_20148_()) || power))) {
                rit.remove(); any = true;
            } else if (r.id == id) return Component.m_237115_("marker.rkdcommander.error.not_yours");
        }
        if (any) touch(key); // removal is recorded as a change too
        // An id that matches nothing is not an error.
        return null;
    }

    /** Drops expired markers and routes; marks changed groups. */
    public void expire(long now) {
        groups.forEach((key, g) -> {
            // An item is dropped on the tick equal to its expires value.
            boolean a = g.markers.removeIf(m -> m.expires <= now);
            boolean b = g.routes.removeIf(r -> r.expires <= now);
            if (a || b) touch(key);
        });
    }

    /** Blanket clear: drop everything and flag every group changed. */
    public void clearAll() {
        // Keys are recorded before clearing, so every affected group is reported as changed.
        groups.keySet().forEach(changed::add);
        groups.clear();
        m_77762_();
    }

    // ---- persistence ----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("next", nextId);
        ListTag list = new ListTag();
        groups.forEach((key, g) -> {
            if (g.markers.isEmpty() && g.routes.isEmpty()) return;
            CompoundTag t = new CompoundTag();
            t.m_128362_("key", key);
            ListTag ms = new ListTag();
            g.markers.forEach(m -> ms.add(m.save()));
            ListTag rs = new ListTag();
            g.routes.forEach(r -> rs.add(r.save()));
            t.m_128365_("markers", ms);
            t.m_128365_("routes", rs);
            list.add(t);
        });
        tag.m_128365_("groups", list);
        return tag;
    }

    /** Public entry point for deserializing from NBT. */
    public static Markers fromTag(CompoundTag tag) { return load(tag); }

    private static Markers load(CompoundTag tag) {
        Markers m = new Markers();
        // A missing "next" reads as 0. Clamping keeps new ids from being 0, which remove treats as
        // clear-all.
        m.nextId = Math.max(1, tag.m_128451_("next"));
        // 10 is the NBT compound tag type, so list entries of other types are skipped.
        for (Tag tt : tag.m_128437_("groups", 10)) {
            CompoundTag t = (CompoundTag) tt;
            // Entries with a repeated key merge into one group.
            Group g = m.group(t.m_128342_("key"));
            for (Tag mt : t.m_128437_("markers", 10)) g.markers.add(Marker.load((CompoundTag) mt));
            for (Tag rt : t.m_128437_("routes", 10)) g.routes.add(Route.load((CompoundTag) rt));
        }
        return m;
    }
}
