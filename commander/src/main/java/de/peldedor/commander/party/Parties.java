/*
 * Stores server-side parties and pending invites as world saved data, and answers group questions
 * for other code. Each mutation calls changed, which bumps an in-memory version counter and marks
 * the data dirty. Invites live only in memory and expire after two minutes. Group queries check
 * the rules' party mode first, and in everyone mode they ignore the stored parties. Removals go
 * through leaveInternal, which dissolves a party once one member or none remains and passes
 * leadership to the first remaining member.
 */
package de.peldedor.commander.party;

import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side player groups. A player is in at most one party; parties form
 * through explicit invites. In {@code everyone} mode the store is irrelevant:
 * all online players count as one group.
 */
public final class Parties extends SavedData {
    public static final String NAME = "rkdcommander_parties";
    public static final int MAX_MEMBERS = 16;
    // Stable per-member color assignment (RGB).
    public static final int[] COLORS = {
            0x2EC4B6, 0xFF6B9A, 0xF2C14E, 0x6FA8FF,
            0xA78BFA, 0x7BD88F, 0xFF9F43, 0xE5E5E5,
    };
    /**
     * Invite lifetime is two minutes in milliseconds, checked against the wall clock.
     */
    private static final long INVITE_MILLIS = 2 * 60_000L;

    public static final class Party {
        /**
         * A random id for a new party, which load replaces with the saved one. groupKey uses it as
         * the group's key.
         */
        public UUID id = UUID.randomUUID();
        public UUID leader;
        public final List<UUID> members = new ArrayList<>();
        /**
         * Holds the last known name per member, so offline members can still be listed.
         */
        public final Map<UUID, String> names = new LinkedHashMap<>();

        public int color(UUID member) {
            int i = members.indexOf(member);
            // Members get colors by list position, cycling through COLORS, and a non-member falls
            // back to its UUID hash. For example, the member at index 9 gets COLORS[1]. floorMod
            // keeps negative hashes in range. A member's color shifts when an earlier member
            // leaves.
            return COLORS[Math.floorMod(i < 0 ? member.hashCode() : i, COLORS.length)];
        }
    }

    public record Invite(UUID party, String from, long until) {
    }

    private final List<Party> parties = new ArrayList<>();
    private final Map<UUID, Invite> invites = new HashMap<>();
    /**
     * The counter is not saved and starts at zero on load. Callers can compare its values to
     * notice changes.
     */
    private int version;

    public static Parties get(MinecraftServer server) {
        // Fetches the instance stored under NAME, using load when saved data exists and the
        // no-argument constructor otherwise.
        return server.m_129783_().m_8895_().m_164861_(Parties::load, Parties::new, NAME);
    }

    public int version() {
        return version;
    }

    private void changed() {
        version++;
        m_77762_();
    }

    @Nullable
    public Party partyOf(UUID player) {
        for (Party p : parties) {
            // Returns the first party that lists the player, which is the only one while the
            // one-party rule holds.
            if (p.members.contains(player)) return p;
        }
        return null;
    }

    public boolean everyoneMode() {
        return RulesStore.get().partyMode == Rules.PartyMode.EVERYONE;
    }

    /** Members of the group `player` belongs to (at least themselves). */
    public List<UUID> membersOf(MinecraftServer server, UUID player) {
        if (everyoneMode()) {
            List<UUID> all = new ArrayList<>();
            for (ServerPlayer p : server.m_6846_().m_11314_()) all.add(p.m_20148_());
            // Makes sure the caller is included even when missing from the online list.
            if (!all.contains(player)) all.add(player);
            return all;
        }
        Party p = partyOf(player);
        // Returns a copy, so callers cannot change the party's member list.
        return p == null ? List.of(player) : List.copyOf(p.members);
    }

    /** Stable key identifying the group a player shares with. */
    public UUID groupKey(UUID player) {
        // In everyone mode every player gets the same constant key, so sameGroup holds for any
        // pair of players.
        if (everyoneMode()) return new UUID(0L, 0L);
        Party p = partyOf(player);
        // A player with no party forms a group of one, keyed by their own UUID.
        return p == null ? player : p.id;
    }

    public boolean sameGroup(UUID a, UUID b) {
        return groupKey(a).equals(groupKey(b));
    }

    public boolean isLeader(UUID player) {
        if (everyoneMode()) return false;
        Party p = partyOf(player);
        return p != null && player.equals(p.leader);
    }

    public int colorOf(UUID player) {
        if (everyoneMode()) {
            // No party positions exist in this mode, so the color comes from the UUID hash.
            return COLORS[Math.floorMod(player.hashCode(), COLORS.length)];
        }
        Party p = partyOf(player);
        // A player outside any party always gets the first color.
        return p == null ? COLORS[0] : p.color(player);
    }

    @Nullable
    public Invite inviteFor(UUID player) {
        Invite i = invites.get(player);
        // Drops an invite that has expired or whose party has since dissolved, so callers only
        // ever see usable invites.
        if (i != null && (i.until < System.currentTimeMillis() || partyById(i.party) == null)) {
            invites.remove(player);
            return null;
        }
        return i;
    }

    @Nullable
    private Party partyById(UUID id) {
        for (Party p : parties) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    public enum Result { OK, NOT_LEADER, ALREADY_IN_PARTY, FULL, NO_INVITE, NOT_IN_PARTY, SELF, EVERYONE_MODE }

    public Result invite(ServerPlayer from, ServerPlayer target) {
        if (everyoneMode()) return Result.EVERYONE_MODE;
        if (from.m_20148_().equals(target.m_20148_())) return Result.SELF;
        Party p = partyOf(from.m_20148_());
        // An inviter with no party becomes the leader of a new one-member party, which is
        // registered right away.
        if (p == null) {
            p = new Party();
            p.leader = from.m_20148_();
            p.members.add(from.m_20148_());
            p.names.put(from.m_20148_(), from.m_36316_().getName());
            parties.add(p);
        } else if (!from.m_20148_().equals(p.leader)) {
            return Result.NOT_LEADER;
        }
        if (p.members.contains(target.m_20148_())) return Result.ALREADY_IN_PARTY;
        if (p.members.size() >= MAX_MEMBERS) return Result.FULL;
        // A newer invite to the same target replaces any earlier one.
        invites.put(target.m_20148_(), new Invite(p.id, from.m_36316_().getName(),
                System.currentTimeMillis() + INVITE_MILLIS));
        changed();
        return Result.OK;
    }

    public Result accept(ServerPlayer player) {
        if (everyoneMode()) return Result.EVERYONE_MODE;
        Invite i = inviteFor(player.m_20148_());
        if (i == null) return Result.NO_INVITE;
        Party target = partyById(i.party);
        if (target == null) return Result.NO_INVITE;
        // Checks size again at accept time, because other accepted invites may have filled the
        // party.
        if (target.members.size() >= MAX_MEMBERS) return Result.FULL;
        // Leaves any current party first, so the player stays in only one party. This may dissolve
        // the old party.
        leaveInternal(player.m_20148_());
        target.members.add(player.m_20148_());
        target.names.put(player.m_20148_(), player.m_36316_().getName());
        invites.remove(player.m_20148_());
        changed();
        return Result.OK;
    }

    public Result decline(ServerPlayer player) {
        if (invites.remove(player.m_20148_()) == null) return Result.NO_INVITE;
        changed();
        return Result.OK;
    }

    public Result leave(UUID player) {
        if (partyOf(player) == null) return Result.NOT_IN_PARTY;
        leaveInternal(player);
        changed();
        return Result.OK;
    }

    public Result kick(UUID leader, UUID target) {
        Party p = partyOf(leader);
        if (p == null || !leader.equals(p.leader)) return Result.NOT_LEADER;
        if (leader.equals(target)) return Result.SELF;
        if (!p.members.contains(target)) return Result.NOT_IN_PARTY;
        leaveInternal(target);
        changed();
        return Result.OK;
    }

    private void leaveInternal(UUID player) {
        Party p = partyOf(player);
        if (p == null) return;
        p.members.remove(player);
        // A party with one member or none left is dissolved, and inviteFor then treats invites to
        // it as invalid.
        if (p.members.size() <= 1) {
            parties.remove(p);
            return;
        }
        // Leadership passes to the earliest remaining member in list order.
        if (player.equals(p.leader)) p.leader = p.members.get(0);
    }

    /** Refresh a member's cached name for offline listing. */
    public void rememberName(ServerPlayer player) {
        Party p = partyOf(player.m_20148_());
        // Marks the data dirty only when the stored name actually differs.
        if (p != null && !player.m_36316_().getName().equals(p.names.get(player.m_20148_()))) {
            p.names.put(player.m_20148_(), player.m_36316_().getName());
            changed();
        }
    }

    public String nameOf(MinecraftServer server, UUID id) {
        // Tries the live player name first, then the party's cached name, then a server lookup by
        // id when that source exists, and finally the first eight characters of the UUID string.
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_36316_().getName();
        Party p = partyOf(id);
        if (p != null && p.names.containsKey(id)) return p.names.get(id);
        return server.m_129927_() == null ? id.toString().substring(0, 8)
                : server.m_129927_().m_11002_(id).map(gp -> gp.getName()).orElse(id.toString().substring(0, 8));
    }

    public void clearAll() {
        // Clears pending invites as well as all parties.
        parties.clear();
        invites.clear();
        changed();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Only parties are written, so invites and the version counter do not survive a reload.
        ListTag list = new ListTag();
        for (Party p : parties) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", p.id);
            if (p.leader != null) t.m_128362_("leader", p.leader);
            ListTag members = new ListTag();
            for (UUID m : p.members) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("id", m);
                // A member with no cached name is saved with an empty name.
                mt.m_128359_("name", p.names.getOrDefault(m, ""));
                members.add(mt);
            }
            t.m_128365_("members", members);
            list.add(t);
        }
        tag.m_128365_("parties", list);
        return tag;
    }

    /** Builds a detached instance from saved data. */
    public static Parties fromTag(CompoundTag tag) {
        return load(tag);
    }

    private static Parties load(CompoundTag tag) {
        Parties result = new Parties();
        // Type 10 selects entries of the compound type, which keeps the casts below valid.
        for (Tag item : tag.m_128437_("parties", 10)) {
            CompoundTag t = (CompoundTag) item;
            Party p = new Party();
            p.id = t.m_128342_("id");
            p.leader = t.m_128403_("leader") ? t.m_128342_("leader") : null;
            for (Tag mt : t.m_128437_("members", 10)) {
                CompoundTag m = (CompoundTag) mt;
                UUID id = m.m_128342_("id");
                p.members.add(id);
                p.names.put(id, m.m_128461_("name"));
            }
            // Parties with fewer than two members are dropped, matching the rule in leaveInternal.
            // A missing leader, or one who is not a member, is reset to the first member.
            if (p.members.size() > 1) {
                if (p.leader == null || !p.members.contains(p.leader)) p.leader = p.members.get(0);
                result.parties.add(p);
            }
        }
        return result;
    }
}
