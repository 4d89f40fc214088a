/*
 * Keeps, per player UUID, a deque of position samples and a deque of events, both appended in time
 * order by record and event and read back by since and eventsSince. record thins samples: it
 * rejects a tick at or before the last one, and it skips a small move within the same dimension
 * until KEEPALIVE ticks have passed. prune drops entries older than a cutoff and removes players
 * left with nothing. m_7176_ writes samples as columnar arrays with a shared dimension-name table,
 * and load reads that layout back, tolerating short arrays and bad indexes.
 */
package de.peldedor.commander.trail;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player movement trails and events. Stored as a world SavedData so it
 * survives restarts; pruned to a retention window so it can't grow without bound.
 */
public final class TrailStore extends SavedData {

    /**
     * Passed to m_164861_ in get together with load and the constructor.
     */
    public static final String NAME = "rkdcommander_trails";

    /** A position sample is recorded only when the player moved this far (blocks), or on keep-alive. */
    public static final double MIN_MOVE = 0.35;
    /** ~5s keep-alive so a stationary player's last position stays "current". */
    public static final long KEEPALIVE = 100L;

    /**
     * Coordinates are narrowed to float on entry, and prune and since rely on samples sitting in
     * ascending t within the deque.
     */
    public record Sample(long t, String dim, float x, float y, float z) {}

    public enum EventKind { DEATH, ORE }

    public record Event(long t, EventKind kind, String dim, float x, float y, float z, String detail) {}

    public static final class Trail {
        public final ArrayDeque<Sample> samples = new ArrayDeque<>();
        public final ArrayDeque<Event> events = new ArrayDeque<>();

        /**
         * Each loop stops at the first entry not older than minT, which relies on entries having
         * been appended in ascending t.
         */
        void prune(long minT) {
            while (!samples.isEmpty() && samples.peekFirst().t() < minT) samples.pollFirst();
            while (!events.isEmpty() && events.peekFirst().t() < minT) events.pollFirst();
        }
    }

    private final Map<UUID, Trail> trails = new HashMap<>();

    public static TrailStore get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(TrailStore::load, TrailStore::new, NAME);
    }

    public Trail trail(UUID player) {
        // Creates an empty Trail on first access, so after any call to trail, has returns true for
        // that player.
        return trails.computeIfAbsent(player, k -> new Trail());
    }

    public boolean has(UUID player) {
        return trails.containsKey(player);
    }

    public boolean record(UUID player, long now, String dim, double x, double y, double z) {
        Trail t = trail(player);
        Sample last = t.samples.peekLast();
        if (last != null) {
            if (now <= last.t()) return false; // already recorded at or after this tick
            double dx = last.x() - x, dy = last.y() - y, dz = last.z() - z;
            // Worked example: a 0.3 block step on x gives 0.09, below 0.35 squared (0.1225), so it
            // is not a move; a 0.4 step gives 0.16 and counts. A dimension change counts as a move
            // at any distance.
            boolean moved = dx * dx + dy * dy + dz * dz >= MIN_MOVE * MIN_MOVE
                    || !last.dim().equals(dim);
            // A player who has not moved still gets a sample after KEEPALIVE ticks: with the last
            // sample at tick 1000, tick 1099 is skipped and tick 1100 is stored.
            if (!moved && now - last.t() < KEEPALIVE) return false;
        }
        // Interning lets every sample in the same dimension share one string instance.
        t.samples.addLast(new Sample(now, dim.intern(), (float) x, (float) y, (float) z));
        m_77762_();
        return true;
    }

    public void event(UUID player, long now, EventKind kind, String dim, double x, double y, double z, String detail) {
        trail(player).events.addLast(new Event(now, kind, dim.intern(), (float) x, (float) y, (float) z, detail));
        m_77762_();
    }

    public void prune(long now, long retentionTicks) {
        // Entries with t below now minus retentionTicks are removed; one exactly at the cutoff
        // stays.
        long min = now - retentionTicks;
        Iterator<Map.Entry<UUID, Trail>> it = trails.entrySet().iterator();
        while (it.hasNext()) {
            Trail t = it.next().getValue();
            int before = t.samples.size() + t.events.size();
            t.prune(min);
            // Comparing the combined counts calls m_77762_ only when the trail actually lost
            // entries.
            if (t.samples.size() + t.events.size() != before) m_77762_();
            // Removing through the iterator drops emptied players while iterating without a
            // ConcurrentModificationException.
            if (t.samples.isEmpty() && t.events.isEmpty()) it.remove();
        }
    }

    /** Samples with t > afterT, oldest first. */
    public List<Sample> since(UUID player, long afterT) {
        Trail t = trails.get(player);
        List<Sample> out = new ArrayList<>();
        if (t == null) return out;
        // Walks newest to oldest and stops at the first sample at or before afterT; inserting at
        // index 0 puts the result back in oldest-first order.
        for (Iterator<Sample> it = t.samples.descendingIterator(); it.hasNext(); ) {
            Sample s = it.next();
            if (s.t() <= afterT) break;
            out.add(0, s);
        }
        return out;
    }

    /** Events with t > afterT. */
    public List<Event> eventsSince(UUID player, long afterT) {
        Trail t = trails.get(player);
        List<Event> out = new ArrayList<>();
        if (t == null) return out;
        // Unlike since, this scans every event without stopping early and returns them in stored
        // order.
        for (Event e : t.events) if (e.t() > afterT) out.add(e);
        return out;
    }

    public void clearAll() {
        trails.clear();
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Trail> e : trails.entrySet()) {
            Trail tr = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", e.getKey());

            // Samples are stored as parallel columnar arrays (one tag per field
            // instead of one compound per sample). Dimensions are indexed into a
            // shared list; floats are stored as raw int bits.
            List<String> dims = new ArrayList<>();
            int n = tr.samples.size();
            long[] times = new long[n];
            int[] d = new int[n], xs = new int[n], ys = new int[n], zs = new int[n];
            int i = 0;
            for (Sample s : tr.samples) {
                times[i] = s.t();
                // indexOf searches the distinct dimensions seen so far; samples in overworld,
                // nether, overworld get d values 0, 1, 0 with dims holding overworld then nether.
                int di = dims.indexOf(s.dim());
                if (di < 0) { di = dims.size(); dims.add(s.dim()); }
                d[i] = di;
                // Storing raw bits means load gets the same float values back through
                // intBitsToFloat.
                xs[i] = Float.floatToIntBits(s.x());
                ys[i] = Float.floatToIntBits(s.y());
                zs[i] = Float.floatToIntBits(s.z());
                i++;
            }
            ListTag dimList = new ListTag();
            dims.forEach(name -> dimList.add(StringTag.m_129297_(name)));
            t.m_128365_("dims", dimList);
            t.m_128365_("t", new LongArrayTag(times));
            t.m_128365_("d", new IntArrayTag(d));
            t.m_128365_("x", new IntArrayTag(xs));
            t.m_128365_("y", new IntArrayTag(ys));
            t.m_128365_("z", new IntArrayTag(zs));

            // Events stay individual compounds.
            ListTag events = new ListTag();
            for (Event ev : tr.events) {
                CompoundTag et = new CompoundTag();
                et.m_128356_("t", ev.t());
                et.m_128359_("k", ev.kind().name());
                et.m_128359_("dim", ev.dim());
                et.m_128350_("x", ev.x());
                et.m_128350_("y", ev.y());
                et.m_128350_("z", ev.z());
                et.m_128359_("detail", ev.detail());
                events.add(et);
            }
            t.m_128365_("events", events);
            list.add(t);
        }
        tag.m_128365_("trails", list);
        return tag;
    }

    public static TrailStore fromTag(CompoundTag tag) {
        return load(tag);
    }

    private static TrailStore load(CompoundTag tag) {
        TrailStore store = new TrailStore();
        // 10 and 8 are the NBT type ids for compound and string tags, so only list entries of that
        // type are read.
        for (Tag tt : tag.m_128437_("trails", 10)) {
            CompoundTag t = (CompoundTag) tt;
            Trail tr = new Trail();
            List<String> dims = new ArrayList<>();
            for (Tag dt : t.m_128437_("dims", 8)) dims.add(dt.m_7916_().intern());
            long[] times = t.m_128467_("t");
            int[] d = t.m_128465_("d"), xs = t.m_128465_("x"), ys = t.m_128465_("y"), zs = t.m_128465_("z");
            // Uses the shortest of the five arrays so mismatched lengths cannot index out of
            // range; for example, 5 times but 4 x values loads 4 samples.
            int n = Math.min(times.length, Math.min(d.length, Math.min(xs.length, Math.min(ys.length, zs.length))));
            for (int i = 0; i < n; i++) {
                // An index outside the dims list falls back to the overworld name instead of
                // failing.
                String dim = d[i] >= 0 && d[i] < dims.size() ? dims.get(d[i]) : "minecraft:overworld";
                tr.samples.add(new Sample(times[i], dim,
                        Float.intBitsToFloat(xs[i]), Float.intBitsToFloat(ys[i]), Float.intBitsToFloat(zs[i])));
            }
            for (Tag et : t.m_128437_("events", 10)) {
                CompoundTag e = (CompoundTag) et;
                try {
                    tr.events.add(new Event(e.m_128454_("t"), EventKind.valueOf(e.m_128461_("k")),
                            e.m_128461_("dim").intern(), e.m_128457_("x"), e.m_128457_("y"), e.m_128457_("z"),
                            e.m_128461_("detail")));
                } catch (IllegalArgumentException ignored) {
                    // unknown event kind: skip
                }
            }
            // A repeated id overwrites the earlier entry, so the last trail saved with that id is
            // the one kept.
            store.trails.put(t.m_128342_("id"), tr);
        }
        return store;
    }
}
