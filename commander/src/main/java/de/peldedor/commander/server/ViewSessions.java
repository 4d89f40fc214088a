package de.peldedor.commander.server;

import de.peldedor.commander.explore.SectionCodec;
import de.peldedor.commander.explore.Visibility;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.net.SectionsMsg;
import de.peldedor.commander.net.TrailMsg;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.trail.TrailStore;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-viewer streaming of the view model under a time budget: sections go out
 * in batches of up to PER_MESSAGE, and each server tick stops sending once
 * BUDGET_NANOS have passed. Unsent entries stay queued for the next tick.
 *
 * The send queue is sorted by distance to the view's focus point (followed
 * player or freecam), not the viewer's own position.
 */
public final class ViewSessions {

	private static final long BUDGET_NANOS = 4_000_000;
	private static final int PER_MESSAGE = 24;

	static final class Session {
		final UUID viewer;
		@Nullable
		UUID follow;
		double fx, fy, fz;
		String freeDim;

		String dim = "";
		Rules.CaveMode mode;
		int radius;
		final Long2IntOpenHashMap sent = new Long2IntOpenHashMap();
		final Map<Long, Visibility.State> sentState = new HashMap<>();
		/** Sections changed since the last plan. */
		final LongOpenHashSet dirty = new LongOpenHashSet();
		List<long[]> queue = new ArrayList<>();
		/**
		 * NaN makes the first tick count as moved, so a new session plans at once.
		 */
		double planX = Double.NaN, planZ;
		long nextPlan;
		final Map<UUID, Long> trailSent = new HashMap<>();
		boolean trailFull = true;
		int tick;

		Session(UUID viewer) {
			this.viewer = viewer;
			// The MIN_VALUE default makes get() on an unsent key miss the hash check in stream;
			// containsKey alone tells whether the client holds a copy.
			this.sent.defaultReturnValue(Integer.MIN_VALUE);
		}
	}

	private static final Map<UUID, Session> SESSIONS = new HashMap<>();

	private ViewSessions() {
	}

	public static boolean isOpen(UUID viewer) {
		return SESSIONS.containsKey(viewer);
	}

	/** Opening keeps the current dimension and sent state; only the trails are
	 * resent in full. */
	public static void open(ServerPlayer viewer, @Nullable UUID follow, double x, double y, double z, String dim) {
		Session s = SESSIONS.get(viewer.m_20148_());
		if (s == null) {
			s = new Session(viewer.m_20148_());
			SESSIONS.put(viewer.m_20148_(), s);
		}
		// Reopening keeps the section cache but restarts the trail cursors, so trails go out in
		// full.
		s.trailFull = true;
		s.trailSent.clear();
		focus(viewer, follow, x, y, z, dim);
	}

	/** Follow is dropped unless the target is in the viewer's group; the
	 * freecam position is used instead. */
	public static void focus(ServerPlayer viewer, @Nullable UUID follow, double x, double y, double z,
			String dim) {
		Session s = SESSIONS.get(viewer.m_20148_());
		if (s == null) {
			return;
		}
		// Only the group check happens here; whether the target is online is checked on each tick.
		if (follow != null && !Parties.get(viewer.f_8924_).sameGroup(viewer.m_20148_(), follow)) {
			follow = null;
		}
		s.follow = follow;
		s.fx = x;
		s.fy = y;
		s.fz = z;
		s.freeDim = dim;
		s.nextPlan = 0;
	}

	public static void close(UUID viewer) {
		SESSIONS.remove(viewer);
	}

	/**
	 * Forces every session to reset and resend from scratch on its next tick.
	 */
	public static void resetAll() {
		for (Session s : SESSIONS.values()) {
			// This forces the mismatch check in tickSession, so every session does a full reset on
			// its next tick.
			s.dim = "";
		}
	}

	/** A block changed at the server. Marks its section dirty, plus the
	 * neighbour across any section edge the block lies on. */
	public static void blockChanged(Level level, int x, int y, int z) {
		if (SESSIONS.isEmpty()) {
			return;
		}
		String dim = level.m_46472_().m_135782_().toString();
		// The arithmetic shift floors negatives, e.g. x=-1 lies in section -1 with (x & 15) == 15.
		long key = SectionPos.m_123209_(x >> 4, y >> 4, z >> 4);
		for (Session s : SESSIONS.values()) {
			if (!s.dim.equals(dim)) {
				continue;
			}
			// Unsent sections are picked up by the next plan anyway, so only sent ones are marked.
			if (s.sent.containsKey(key)) s.dirty.add(key);
			// A change on the section boundary can affect the neighbour too, even when this section
			// itself was never sent.
			if ((x & 15) == 0) s.dirty.add(SectionPos.m_123186_(key, -1, 0, 0));
			if ((x & 15) == 15) s.dirty.add(SectionPos.m_123186_(key, 1, 0, 0));
			if ((y & 15) == 0) s.dirty.add(SectionPos.m_123186_(key, 0, -1, 0));
			if ((y & 15) == 15) s.dirty.add(SectionPos.m_123186_(key, 0, 1, 0));
			if ((z & 15) == 0) s.dirty.add(SectionPos.m_123186_(key, 0, 0, -1));
			if ((z & 15) == 15) s.dirty.add(SectionPos.m_123186_(key, 0, 0, 1));
		}
	}

	public static void tick(MinecraftServer server) {
		if (SESSIONS.isEmpty()) {
			return;
		}
		// One deadline covers all sessions in this tick, so sessions later in map order may get
		// little or no time; their queues wait for the next tick.
		long deadline = System.nanoTime() + BUDGET_NANOS;
		Iterator<Session> it = SESSIONS.values().iterator();
		while (it.hasNext()) {
			Session s = it.next();
			ServerPlayer viewer = Players.get(server, s.viewer);
			if (viewer == null) {
				it.remove();
				continue;
			}
			if (!Perms.canView(viewer)) {
				it.remove();
				Net.event(viewer, "view.denied", new CompoundTag());
				continue;
			}
			tickSession(server, viewer, s, deadline);
		}
	}

	private static void tickSession(MinecraftServer server, ServerPlayer viewer, Session s, long deadline) {
		s.tick++;
		Parties parties = Parties.get(server);
		List<UUID> party = parties.membersOf(server, viewer.m_20148_());
		// The follow target only counts while it is online and in the viewer's
		// group; otherwise the freecam position is used.
		ServerLevel level = null;
		double cx = s.fx, cy = s.fy, cz = s.fz;
		if (s.follow != null) {
			ServerPlayer target = Players.get(server, s.follow);
			// Group membership is checked again each tick, so a target that leaves the group stops
			// being followed.
			if (target != null && party.contains(s.follow)) {
				level = target.m_284548_();
				cx = target.m_20185_();
				cy = target.m_20186_();
				cz = target.m_20189_();
			}
		}
		if (level == null) {
			// Freecam: resolve the requested dimension, falling back to the
			// viewer's own level.
			ResourceLocation rl = ResourceLocation.m_135820_(s.freeDim == null ? "" : s.freeDim);
			level = rl == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
			if (level == null) {
				level = viewer.m_284548_();
			}
		}
		String dim = level.m_46472_().m_135782_().toString();
		Rules.CaveMode mode = Perms.caveMode(viewer);
		int radius = RulesStore.get().view.radiusChunks;
		// A change of dimension, cave mode or radius voids everything sent so far. The caches are
		// cleared and a reset message (flag true, no entries) tells the client to drop its
		// sections.
		if (!dim.equals(s.dim) || mode != s.mode || radius != s.radius) {
			s.dim = dim;
			s.mode = mode;
			s.radius = radius;
			s.sent.clear();
			s.sentState.clear();
			s.dirty.clear();
			s.queue = new ArrayList<>();
			s.nextPlan = 0;
			Net.send(viewer, new SectionsMsg(dim, true, List.of()));
		}

		long now = server.m_129783_().m_46467_();

		// Every 40 ticks, mark the already sent sections around each party member
		// in this level dirty, since their presence changes what is revealed.
		if (s.tick % 40 == 0) {
			for (UUID id : party) {
				ServerPlayer m = Players.get(server, id);
				if (m != null && m.m_9236_() == level) {
					long k = SectionPos.m_123209_(m.m_146903_() >> 4, m.m_146904_() >> 4, m.m_146907_() >> 4);
					for (int dx = -1; dx <= 1; dx++) {
						for (int dy = -1; dy <= 1; dy++) {
							for (int dz = -1; dz <= 1; dz++) {
								long n = SectionPos.m_123186_(k, dx, dy, dz);
								if (s.sent.containsKey(n)) {
									s.dirty.add(n);
								}
							}
						}
					}
				}
			}
		}

		// Replan when the plan is due, when the focus moved more than 12 blocks
		// horizontally, or every 5 ticks while sections are dirty.
		boolean moved = Double.isNaN(s.planX) || Math.abs(cx - s.planX) > 12 || Math.abs(cz - s.planZ) > 12;
		// Planning replaces the queue, discarding unsent entries. They are queued again because
		// they are still missing from sent or marked dirty.
		if (now >= s.nextPlan || moved || (!s.dirty.isEmpty() && s.tick % 5 == 0)) {
			plan(level, viewer, party, s, cx, cy, cz);
			// With focus setting nextPlan to 0, a focus change replans on the next tick. Otherwise
			// this caps planning at once per 20 time units while the focus stays within 12 blocks.
			s.nextPlan = now + 20;
		}
		stream(level, viewer, party, s, deadline);

		// Trails every 10 ticks; party sync and mobs every 20.
		if (s.tick % 10 == 1) {
			trails(server, viewer, party, s, now);
		}
		if (s.tick % 20 == 2) {
			Sync.party(viewer);
			mobs(level, viewer, party, s);
		}
	}

	private static void plan(ServerLevel level, ServerPlayer viewer, List<UUID> party,
			Session s, double cx, double cy, double cz) {
		s.planX = cx;
		s.planZ = cz;
		int r = s.radius;
		// The scan centers on the focus point, not the viewer.
		int ccx = (int) Math.floor(cx) >> 4;
		int ccz = (int) Math.floor(cz) >> 4;
		int minSy = level.m_151560_();
		int maxSy = level.m_151561_() - 1;
		List<long[]> queue = new ArrayList<>();
		for (int x = ccx - r; x <= ccx + r; x++) {
			for (int z = ccz - r; z <= ccz + r; z++) {
				int dx = x - ccx, dz = z - ccz;
				// Circle instead of a square: fewer sections.
				if (dx * dx + dz * dz > r * r + r) {
					continue;
				}
				int[] surface = Visibility.surfaceRange(level, x, z);
				if (surface == null) {
					// No surface range for this column; skip it this round.
					continue;
				}
				for (int sy = minSy; sy <= maxSy; sy++) {
					// Stops at the first section whose base is over 32 blocks above the surface
					// top, e.g. a top of 70 stops at sy=7 (base 112).
					if ((sy << 4) > surface[1] + 32) {
						break;
					}
					long key = SectionPos.m_123209_(x, sy, z);
					Visibility.State st = Visibility.state(level, key, party, s.mode, surface);
					if (st == Visibility.State.HIDDEN) {
						continue;
					}
					boolean known = s.sent.containsKey(key);
					// A sent section is only requeued when its visibility state changed or it is
					// dirty.
					if (known && s.sentState.get(key) == st && !s.dirty.contains(key)) {
						continue;
					}
					double dy = ((sy << 4) + 8 - cy) / 16.0;
					// Squared distance in sections, horizontal and vertical weighted separately.
					long dist = (long) ((dx * dx + dz * dz) * 4 + dy * dy * 3);
					queue.add(new long[] { key, dist, st.ordinal() });
				}
			}
		}
		queue.sort((a, b) -> Long.compare(a[1], b[1]));
		s.queue = queue;
		// Dirty keys are consumed here; hidden ones are dropped rather than requeued.
		s.dirty.clear();
		// Prune far-away entries only once the cache grows large, so sections
		// near the view need not be resent.
		if (s.sent.size() > 4000) {
			s.sent.keySet().removeIf(k -> {
				int ddx = SectionPos.m_123213_(k) - ccx, ddz = SectionPos.m_123230_(k) - ccz;
				boolean far = ddx * ddx + ddz * ddz > (r + 3) * (r + 3);
				if (far) {
					s.sentState.remove(k);
				}
				return far;
			});
		}
	}

	private static void stream(ServerLevel level, ServerPlayer viewer, List<UUID> party,
			Session s, long deadline) {
		List<SectionsMsg.Entry> batch = new ArrayList<>();
		int i = 0;
		while (i < s.queue.size() && System.nanoTime() < deadline) {
			long[] q = s.queue.get(i++);
			long key = q[0];
			Visibility.State st = Visibility.State.values()[(int) q[2]];
			SectionCodec.Filtered f = SectionCodec.filter(level, key, st);
			int h = SectionCodec.hash(f);
			s.sentState.put(key, st);
			// An unchanged hash sends nothing, but the state was recorded above.
			if (s.sent.get(key) == h) {
				continue;
			}
			// An empty result only needs sending when the client already has a
			// copy of this section to clear.
			boolean wasKnown = s.sent.containsKey(key);
			s.sent.put(key, h);
			// The hash is still stored so an empty section is not filtered again until it changes.
			if (f == null && !wasKnown) {
				continue;
			}
			batch.add(new SectionsMsg.Entry(key, f));
			if (batch.size() >= PER_MESSAGE) {
				Net.send(viewer, new SectionsMsg(s.dim, false, batch));
				batch = new ArrayList<>();
			}
		}
		if (!batch.isEmpty()) {
			Net.send(viewer, new SectionsMsg(s.dim, false, batch));
		}
		if (i > 0) {
			// The unsent tail carries over to the next tick. It is copied so the old list is not
			// held through a subList view.
			s.queue = new ArrayList<>(s.queue.subList(i, s.queue.size()));
		}
	}

	private static void trails(MinecraftServer server, ServerPlayer viewer, List<UUID> party, Session s, long now) {
		TrailStore store = TrailStore.get(server);
		Parties parties = Parties.get(server);
		List<TrailMsg.Player> players = new ArrayList<>();
		for (UUID id : party) {
			// A full send starts from the beginning; otherwise each member resumes after the last
			// sample or event time sent.
			long after = s.trailFull ? Long.MIN_VALUE : s.trailSent.getOrDefault(id, Long.MIN_VALUE);
			List<TrailMsg.Sample> samples = new ArrayList<>();
			for (TrailStore.Sample smp : store.since(id, after)) {
				samples.add(new TrailMsg.Sample(smp.t(), smp.dim(), smp.x(), smp.y(), smp.z()));
			}
			List<TrailMsg.Event> events = new ArrayList<>();
			for (TrailStore.Event e : store.eventsSince(id, after)) {
				events.add(new TrailMsg.Event(e.t(), e.kind().ordinal(), e.dim(), e.x(), e.y(), e.z(), e.detail()));
			}
			// The cursor moves past the newest sample or event sent, so neither is sent again.
			long cursor = samples.isEmpty() ? Long.MIN_VALUE : samples.get(samples.size() - 1).t();
			for (TrailMsg.Event e : events) cursor = Math.max(cursor, e.t());
			if (cursor != Long.MIN_VALUE) {
				s.trailSent.put(id, cursor);
			} else if (!s.trailSent.containsKey(id)) {
				// A member with nothing sent yet gets the current time as cursor, so later sends
				// start from here.
				s.trailSent.put(id, now);
			}
			players.add(new TrailMsg.Player(id, parties.nameOf(server, id), parties.colorOf(id),
					Players.get(server, id) != null, samples, events));
		}
		Net.send(viewer, new TrailMsg(s.trailFull, now, players));
		// Only the first send after open is full; later ones are incremental.
		s.trailFull = false;
	}

	private static void mobs(ServerLevel level, ServerPlayer viewer, List<UUID> party,
			Session s) {
		ListTag list = new ListTag();
		Set<Integer> seen = new HashSet<>();
		final Map<Long, int[]> surfaces = new HashMap<>();
		for (UUID id : party) {
			ServerPlayer p = Players.get(level.m_7654_(), id);
			if (p == null || p.m_9236_() != level) {
				continue;
			}
			for (Entity e : level.m_6249_(null,
					new AABB(p.m_20183_()).m_82400_(32), en -> en instanceof Enemy && en.m_6084_())) {
				// seen drops a mob found near several members; at most 64 mobs go out per message.
				if (!seen.add(e.m_19879_()) || list.size() >= 64) {
					continue;
				}
				// Only mobs in a section the viewer may see are sent.
				long key = SectionPos.m_123209_(e.m_146903_() >> 4, e.m_146904_() >> 4, e.m_146907_() >> 4);
				// Surface ranges are cached per column for this call only.
				int[] surface = surfaces.computeIfAbsent(
						ChunkPos.m_45589_(e.m_146903_() >> 4, e.m_146907_() >> 4),
						k -> Visibility.surfaceRange(level, e.m_146903_() >> 4, e.m_146907_() >> 4));
				if (Visibility.state(level, key, party, s.mode, surface) == Visibility.State.HIDDEN) {
					continue;
				}
				CompoundTag t = new CompoundTag();
				t.m_128359_("type", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
				t.m_128350_("x", (float) e.m_20185_());
				t.m_128350_("y", (float) e.m_20186_());
				t.m_128350_("z", (float) e.m_20189_());
				list.add(t);
			}
		}
		CompoundTag t = new CompoundTag();
		t.m_128365_("mobs", list);
		t.m_128359_("dim", s.dim);
		Net.event(viewer, "mobs", t);
	}

	public static Map<Long, Visibility.State> sentStates(UUID viewer) {
		Session s = SESSIONS.get(viewer);
		// Callers get a snapshot, not the live map.
		return s == null ? Map.of() : Map.copyOf(s.sentState);
	}

	public static void clear() {
		SESSIONS.clear();
	}
}
