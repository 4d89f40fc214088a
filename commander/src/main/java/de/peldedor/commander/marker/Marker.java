/*
 * Holds one shared map pin and converts it two ways: a binary network form through write and read,
 * and a saved NBT form through save and load. read consumes values in exactly the order write
 * emits them, so both methods must change together. The saved form stores the type by name rather
 * than by ordinal.
 */
package de.peldedor.commander.marker;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** A single party-shared map marker (pin). */
public final class Marker {
    public int id;
    public MarkerType type = MarkerType.GO;
    /** Dimension id, e.g. minecraft:overworld. */
    public String dim = "minecraft:overworld";
    public double x, y, z;
    public UUID owner = new UUID(0, 0);
    public String ownerName = "";
    public String label = "";
    /** Game time of creation. */
    public long created;
    /** Game time in ticks after which it auto-expires. */
    public long expires;

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        // The type travels as its enum ordinal and read maps it back with MarkerType.byId, so both
        // ends need the same constant order.
        buf.m_130130_(type.ordinal());
        buf.m_130070_(dim);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130077_(owner);
        buf.m_130070_(ownerName);
        buf.m_130070_(label);
        buf.writeLong(created);
        buf.writeLong(expires);
    }

    /**
     * Field order here must mirror write exactly; a skipped or swapped read shifts every later
     * value.
     */
    public static Marker read(FriendlyByteBuf buf) {
        Marker m = new Marker();
        m.id = buf.m_130242_();
        m.type = MarkerType.byId(buf.m_130242_());
        m.dim = buf.m_130277_();
        m.x = buf.readDouble();
        m.y = buf.readDouble();
        m.z = buf.readDouble();
        m.owner = buf.m_130259_();
        m.ownerName = buf.m_130277_();
        m.label = buf.m_130277_();
        m.created = buf.readLong();
        m.expires = buf.readLong();
        return m;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", id);
        t.m_128359_("type", type.name());
        t.m_128359_("dim", dim);
        t.m_128347_("x", x);
        t.m_128347_("y", y);
        t.m_128347_("z", z);
        t.m_128362_("owner", owner);
        t.m_128359_("ownerName", ownerName);
        t.m_128359_("label", label);
        t.m_128356_("created", created);
        t.m_128356_("expires", expires);
        return t;
    }

    public static Marker load(CompoundTag t) {
        Marker m = new Marker();
        m.id = t.m_128451_("id");
        // A stored name that matches no constant, such as one from a renamed type, becomes GO
        // instead of failing the whole load.
        try { m.type = MarkerType.valueOf(t.m_128461_("type")); }
        catch (IllegalArgumentException e) { m.type = MarkerType.GO; }
        m.dim = t.m_128461_("dim");
        m.x = t.m_128459_("x"); m.y = t.m_128459_("y"); m.z = t.m_128459_("z");
        // A tag without an owner entry gets the same default UUID the field starts with.
        m.owner = t.m_128403_("owner") ? t.m_128342_("owner") : new UUID(0, 0);
        m.ownerName = t.m_128461_("ownerName");
        m.label = t.m_128461_("label");
        m.created = t.m_128454_("created");
        m.expires = t.m_128454_("expires");
        return m;
    }
}
