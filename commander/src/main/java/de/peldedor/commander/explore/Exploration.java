/*
 * Keeps, for each player UUID, a set of packed chunk-section keys that the player has explored,
 * and persists them as level saved data. get loads the instance, or creates it, by NAME. mark adds
 * the sections around a point to the player's set. isExplored, anyExplored and count read that
 * same map, and forget drops one player's set. m_7176_ writes the map as a "players" list, and
 * load rebuilds the map from that list.
 */
package de.peldedor.commander.explore;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player set of explored chunk sections (16x16x16 blocks), stored as saved data.
 */
public final class Exploration extends SavedData {
    public static final String NAME = "rkdcommander_explored";
    private static final int MAX_PER_PLAYER = 400_000;

    private final Map<UUID, LongOpenHashSet> explored = new HashMap<>();

    public static Exploration get(ServerLevel level) {
        return level.m_8895_().m_164861_(Exploration::load, Exploration::new, NAME);
    }

    /**
     * Marks all sections intersecting the sphere around the position as explored. Returns the
     * number of newly explored sections.
     */
    public int mark(UUID player, double x, double y, double z, int radius) {
        LongOpenHashSet set = explored.computeIfAbsent(player, id -> new LongOpenHashSet());
        // Once a player's set holds MAX_PER_PLAYER keys, further calls add nothing and return 0.
        if (set.size() >= MAX_PER_PLAYER) return 0;

        int added = 0;
        int radiusSq = radius * radius;
        // Each loop bound is the floored section coordinate of the sphere's edge. For x = -1 and
        // radius 4, floor(-5/16) = -1 and floor(3/16) = 0, so sections -1 and 0 are scanned.
        for (int cx = (int) Math.floor((x - radius) / 16); cx <= (int) Math.floor((x + radius) / 16); cx++) {
            for (int cy = (int) Math.floor((y - radius) / 16); cy <= (int) Math.floor((y + radius) / 16); cy++) {
                for (int cz = (int) Math.floor((z - radius) / 16); cz <= (int) Math.floor((z + radius) / 16); cz++) {
                    // This is the distance from the point to the section's box along one axis, and
                    // it is 0 when the point lies inside. For x = 20 and cx = 0, the result is
                    // max(0, -20, 4) = 4.
                    double dx = Math.max(0, Math.max(cx * 16 - x, x - (cx * 16 + 16)));
                    double dy = Math.max(0, Math.max(cy * 16 - y, y - (cy * 16 + 16)));
                    double dz = Math.max(0, Math.max(cz * 16 - z, z - (cz * 16 + 16)));
                    // A section is counted only when it lies within the sphere and its key was not
                    // already in the set.
                    if (dx * dx + dy * dy + dz * dz <= radiusSq && set.add(SectionPos.m_123209_(cx, cy, cz))) added++;
                }
            }
        }
        if (added > 0) m_77762_();
        return added;
    }

    public boolean isExplored(UUID player, long section) {
        LongOpenHashSet set = explored.get(player);
        return set != null && set.contains(section);
    }

    /** A section counts as explored once any of the given players explored it. */
    public boolean anyExplored(Collection<UUID> players, long section) {
        for (UUID id : players) {
            if (isExplored(id, section)) return true;
        }
        return false;
    }

    public int count(UUID player) {
        LongOpenHashSet set = explored.get(player);
        return set == null ? 0 : set.size();
    }

    /** Drops a player's exploration. */
    public void forget(UUID player) {
        if (explored.remove(player) != null) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        explored.forEach((id, set) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("id", id);
            // Each entry stores the UUID under "id" and the section keys as a long array under
            // "s".
            entry.m_128365_("s", new LongArrayTag(set.toLongArray()));
            list.add(entry);
        });
        tag.m_128365_("players", list);
        return tag;
    }

    public static Exploration fromTag(CompoundTag tag) {
        return load(tag);
    }

    private static Exploration load(CompoundTag tag) {
        Exploration loaded = new Exploration();
        for (Tag entry : tag.m_128437_("players", 10)) {
            // The cast relies on every "players" entry being a compound written by m_7176_.
            CompoundTag e = (CompoundTag) entry;
            loaded.explored.put(e.m_128342_("id"), new LongOpenHashSet(e.m_128467_("s")));
        }
        return loaded;
    }
}
