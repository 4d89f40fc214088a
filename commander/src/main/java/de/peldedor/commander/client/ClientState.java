/*
 * Keeps static client-side copies of what the server sends: permissions, party members, markers,
 * routes, player trails, live mobs, deliveries and the latest status line. The package-level
 * handlers party, trail and delivery copy incoming tags or messages into these fields and stamp
 * local receive times. Trail pruning reads the retention value from perms, so the retention in
 * effect is whatever perms held when the trail message arrived. clear() empties the lists and
 * maps, resets the party flags and also wipes the RemoteWorld block cache.
 */
package de.peldedor.commander.client;

import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.net.TrailMsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Client-side mirror of what the server has sent us. Everything is empty /
 *  false until the server replies. */
public final class ClientState {

    // ---- permissions -------------------------------------------------------
    public static CompoundTag perms = new CompoundTag();

    // ---- party -------------------------------------------------------------
    public static final class Member {
        public UUID id;
        public String name = "";
        /** 0xRRGGBB. */
        public int color = 0x2EC4B6;
        public boolean online, leader;
        public String dim = "";
        public double x, y, z;
        public float yaw;
        public float health, maxHealth = 20;
        public int food;
        public boolean underground;
        /** Where this member's bed is; {@code bed} is Long.MIN_VALUE when none was sent. */
        public String bedDim = "";
        public long bed = Long.MIN_VALUE;
        public long updated;
    }

    /**
     * Rebuilt from scratch by party(), so references to Member objects go stale after each party
     * update.
     */
    public static final List<Member> members = new ArrayList<>();
    public static boolean everyone, inParty, leader;
    public static String inviteFrom = "";

    /**
     * Linear scan over members that returns null when no member has the id.
     */
    @Nullable public static Member member(UUID id) {
        for (Member m : members) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Clears members and rebuilds it, so any member missing from the tag disappears. The updated
     * field records the local receive time, not a server time.
     */
    static void party(CompoundTag t) {
        everyone = t.m_128471_("everyone");
        inParty = t.m_128471_("inParty");
        leader = t.m_128471_("leader");
        inviteFrom = t.m_128461_("inviteFrom");
        members.clear();
        for (Tag mt : t.m_128437_("members", 10)) {
            CompoundTag c = (CompoundTag) mt;
            Member m = new Member();
            m.id = c.m_128342_("id");
            m.name = c.m_128461_("name");
            m.color = c.m_128451_("color");
            m.leader = c.m_128471_("leader");
            m.online = c.m_128471_("online");
            m.dim = c.m_128461_("dim");
            m.x = c.m_128459_("x");
            m.y = c.m_128459_("y");
            m.z = c.m_128459_("z");
            m.yaw = c.m_128457_("yaw");
            m.health = c.m_128457_("health");
            // A missing or zero maxHealth becomes 1, which keeps any health/maxHealth ratio
            // finite.
            m.maxHealth = Math.max(1, c.m_128457_("maxHealth"));
            m.food = c.m_128451_("food");
            m.underground = c.m_128471_("underground");
            m.bedDim = c.m_128461_("bedDim");
            // Uses the Long.MIN_VALUE sentinel when the tag has no bed entry, matching the field's
            // documented meaning.
            m.bed = c.m_128441_("bed") ? c.m_128454_("bed") : Long.MIN_VALUE;
            m.updated = System.currentTimeMillis();
            members.add(m);
        }
    }

    // ---- markers & routes --------------------------------------------------
    public static final List<Marker> markers = new ArrayList<>();
    public static final List<Route> routes = new ArrayList<>();

    // ---- trails ------------------------------------------------------------
    public static final class Trail {
        public UUID id;
        public String name = ""; public int color; public boolean online;
        public final List<TrailMsg.Sample> samples = new ArrayList<>();
        public final List<TrailMsg.Event> events = new ArrayList<>();
    }

    /**
     * Insertion order is kept, so trails iterate in the order players were first seen.
     */
    public static final Map<UUID, Trail> trails = new LinkedHashMap<>();
    /**
     * serverNow is the server tick from the last trail message; serverNowAt is the local
     * millisecond time it arrived.
     */
    public static long serverNow, serverNowAt;

    /** Game-tick "now" on the server's clock, interpolated between packets. */
    public static long now() {
        // Assumes 50 ms per tick. Example: serverNow 1000 and 250 ms elapsed gives 1000 + 5 =
        // 1005.
        return serverNow + (System.currentTimeMillis() - serverNowAt) / 50;
    }

    /**
     * A full message starts from an empty map; otherwise it merges into existing trails. Samples
     * are appended without deduplication, while events are added only when no equal event is
     * already present.
     */
    static void trail(TrailMsg msg) {
        if (msg.full) trails.clear();
        serverNow = msg.now;
        serverNowAt = System.currentTimeMillis();
        // Retention counts units of 1200 ticks, which is 60 s at the 50 ms tick used by now().
        long retention = perms.m_128451_("retention") * 1200L;
        for (TrailMsg.Player p : msg.players) {
            Trail t = trails.computeIfAbsent(p.id(), k -> new Trail());
            t.id = p.id(); t.name = p.name(); t.color = p.color(); t.online = p.online();
            t.samples.addAll(p.samples());
            for (TrailMsg.Event e : p.events()) if (!t.events.contains(e)) t.events.add(e);
            // Keeps at least 6000 ticks of history. Retention 2 gives 2400, which is below the
            // floor, so 6000 is used; retention 10 gives 12000. Only players named in this message
            // are pruned.
            long min = msg.now - Math.max(retention, 6000);
            t.samples.removeIf(s -> s.t() < min);
            t.events.removeIf(e -> e.t() < min);
        }
    }

    // ---- live mobs ---------------------------------------------------------
    public record Mob(String type, float x, float y, float z) {}

    public static final List<Mob> mobs = new ArrayList<>();
    public static String mobsDim = "";

    // ---- deliveries --------------------------------------------------------
    public static final class Delivery {
        public int id;
        public String state = "", from = "", to = "", items = "", method = "", dim = "";
        public long due;
        public boolean hasPos; public double x, y, z;
        public long changed;
    }

    public static final Map<Integer, Delivery> deliveries = new LinkedHashMap<>();

    static void delivery(CompoundTag t) {
        // Merges into an existing entry by id. state is always overwritten, but the other strings
        // change only when non-empty, so blank fields keep their old values.
        Delivery d = deliveries.computeIfAbsent(t.m_128451_("id"), k -> new Delivery());
        d.id = t.m_128451_("id");
        d.state = t.m_128461_("state");
        if (!t.m_128461_("from").isEmpty()) d.from = t.m_128461_("from");
        if (!t.m_128461_("to").isEmpty()) d.to = t.m_128461_("to");
        if (!t.m_128461_("items").isEmpty()) d.items = t.m_128461_("items");
        if (!t.m_128461_("method").isEmpty()) d.method = t.m_128461_("method");
        if (t.m_128441_("due")) d.due = t.m_128454_("due");
        if (!t.m_128461_("dim").isEmpty()) d.dim = t.m_128461_("dim");
        // hasPos is never reset, so a delivery keeps its last known position once one has been
        // sent.
        if (t.m_128441_("x")) {
            d.hasPos = true;
            d.x = t.m_128459_("x"); d.y = t.m_128459_("y"); d.z = t.m_128459_("z");
        }
        d.changed = System.currentTimeMillis();
    }

    // ---- last server response ----------------------------------------------
    public static Component status = Component.m_237119_();
    public static boolean statusOk = true;
    public static long statusAt;

    /**
     * An empty list leaves the previous status untouched. Several lines are joined into one, so
     * ["A","B","C"] becomes "A · B · C".
     */
    public static void status(List<Component> lines, boolean ok) {
        if (lines.isEmpty()) return;
        Component c = lines.get(0);
        if (lines.size() > 1) {
            MutableComponent m = c.m_6881_();
            for (int i = 1; i < lines.size(); i++) m.m_130946_(" · ").m_7220_(lines.get(i));
            c = m;
        }
        status = c;
        statusOk = ok;
        statusAt = System.currentTimeMillis();
    }

    // ---- helpers -----------------------------------------------------------

    /** Whether the server has granted us a permission right now. */
    public static boolean perm(String key) {
        return perms.m_128471_(key);
    }

    /** Drop everything. */
    public static void clear() {
        // Assigns a fresh tag, so perm() reads false for every key until the server sends
        // permissions again.
        perms = new CompoundTag();
        members.clear();
        markers.clear();
        routes.clear();
        trails.clear();
        mobs.clear();
        deliveries.clear();
        everyone = inParty = leader = false;
        inviteFrom = "";
        // Also empties the shared block cache and bumps its epoch. The status fields and mobsDim
        // are not reset.
        RemoteWorld.get().clear();
    }

    private ClientState() {}
}
