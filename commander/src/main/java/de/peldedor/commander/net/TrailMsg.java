/*
 * Serializes per-player movement samples and events for the client in one message. encode writes
 * the header, then for each player their identity and style, and a table of the distinct
 * dimensions used in that player's samples. Each sample follows as an age measured back from now
 * plus an index into that table, and events are written out in full. decode reads the same fields
 * in the same order and rebuilds absolute sample times from now.
 */
package de.peldedor.commander.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Movement trails and events of several players. */
public final class TrailMsg {
    public record Sample(long t, String dim, float x, float y, float z) {
    }

    /**
     * Unlike samples, events keep their absolute time and their own dimension string on the wire.
     */
    public record Event(long t, int kind, String dim, float x, float y, float z, String detail) {
    }

    /** Participant: who moved, how they are styled, their path + events. */
    public record Player(UUID id, String name, int color, boolean online,
                         List<Sample> samples, List<Event> events) {
    }

    public final boolean full;
    /**
     * The reference time for sample ages: encode subtracts each sample time from it, and decode
     * subtracts each age back.
     */
    public final long now;
    public final List<Player> players;

    public TrailMsg(boolean full, long now, List<Player> players) {
        this.full = full;
        this.now = now;
        this.players = players;
    }

    void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        buf.writeLong(now);
        buf.m_130130_(players.size());
        for (Player p : players) {
            buf.m_130077_(p.id());
            buf.m_130070_(p.name());
            buf.writeInt(p.color());
            buf.writeBoolean(p.online());
            // Builds an insertion-ordered table of distinct dimensions, so the index sent with
            // each sample matches the order in which the names are written. For example, samples
            // in overworld, nether, overworld give the table [overworld, nether] and the indexes
            // 0, 1, 0.
            List<String> dims = new ArrayList<>();
            for (Sample s : p.samples()) {
                if (!dims.contains(s.dim())) dims.add(s.dim());
            }
            buf.m_130130_(dims.size());
            dims.forEach(buf::m_130070_);
            buf.m_130130_(p.samples().size());
            for (Sample s : p.samples()) {
                // The age is clamped at zero, so a sample stamped after now decodes to exactly
                // now. With now 1000 and t 940, the value 60 is sent and decodes back to 940.
                buf.m_130103_(Math.max(0L, now - s.t()));
                buf.m_130130_(dims.indexOf(s.dim()));
                buf.writeFloat(s.x());
                buf.writeFloat(s.y());
                buf.writeFloat(s.z());
            }
            buf.m_130130_(p.events().size());
            for (Event e : p.events()) {
                buf.writeLong(e.t());
                buf.m_130130_(e.kind());
                buf.m_130070_(e.dim());
                buf.writeFloat(e.x());
                buf.writeFloat(e.y());
                buf.writeFloat(e.z());
                buf.m_130070_(e.detail());
            }
        }
    }

    static TrailMsg decode(FriendlyByteBuf buf) {
        boolean full = buf.readBoolean();
        long now = buf.readLong();
        int n = buf.m_130242_();
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130277_();
            int color = buf.readInt();
            boolean online = buf.readBoolean();
            int nd = buf.m_130242_();
            List<String> dims = new ArrayList<>();
            // Interning lets the repeated dimension names share a single String instance.
            for (int k = 0; k < nd; k++) dims.add(buf.m_130277_().intern());
            int ns = buf.m_130242_();
            List<Sample> samples = new ArrayList<>(ns);
            for (int k = 0; k < ns; k++) {
                // Rebuilds the absolute time by subtracting the sent age from now.
                long t = now - buf.m_130258_();
                int di = buf.m_130242_();
                // An index outside the table falls back to the overworld name instead of failing.
                // Arguments are evaluated left to right, so the floats are read as x, y, z in the
                // order encode wrote them.
                samples.add(new Sample(t, di >= 0 && di < dims.size() ? dims.get(di) : "minecraft:overworld",
                        buf.readFloat(), buf.readFloat(), buf.readFloat()));
            }
            int ne = buf.m_130242_();
            List<Event> events = new ArrayList<>(ne);
            for (int k = 0; k < ne; k++) {
                // The left-to-right argument order matches encode's field order exactly, so
                // reordering these arguments would misread the stream.
                events.add(new Event(buf.readLong(), buf.m_130242_(), buf.m_130277_(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130277_()));
            }
            players.add(new Player(id, name, color, online, samples, events));
        }
        return new TrailMsg(full, now, players);
    }
}
