package de.peldedor.commander.marker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * A party-shared drawn path on the map: an ordered polyline of points,
 * rendered as a colored line. Same lifecycle and budget-slot rules as a pin;
 * a single color is stored per route.
 */
public final class Route {
    public int id;
    public String dim = "minecraft:overworld";
    /** Polyline points {x, y, z} in block coordinates, in drawn order. */
    public final List<float[]> points = new ArrayList<>();
    /** RGB 0xRRGGBB. */
    public int color = 0x4ADE80;
    public UUID owner = new UUID(0, 0);
    public String ownerName = "";
    public String label = "";
    /** Game time of creation. */
    public long created;
    /** Game time in ticks after which it auto-expires. */
    public long expires;

    /** Total 3D polyline length in blocks. */
    public double length() {
        // Fewer than two points gives 0. Example: (0,0,0), (3,4,0), (3,4,12) gives 5 + 12 = 17.
        double len = 0;
        for (int i = 1; i < points.size(); i++) {
            float[] a = points.get(i - 1), b = points.get(i);
            double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
            len += Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        return len;
    }

    /**
     * The order here must match read field for field.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130070_(dim);
        buf.m_130130_(points.size());
        for (float[] p : points) {
            buf.writeFloat(p[0]); buf.writeFloat(p[1]); buf.writeFloat(p[2]);
        }
        // The color is written as a full int. read takes it back unmasked.
        buf.writeInt(color);
        buf.m_130077_(owner);
        buf.m_130070_(ownerName);
        buf.m_130070_(label);
        buf.writeLong(created);
        buf.writeLong(expires);
    }

    public static Route read(FriendlyByteBuf buf) {
        Route r = new Route();
        r.id = buf.m_130242_();
        r.dim = buf.m_130277_();
        // Every written point is read, so the fields after them stay in step; only the first 1024
        // are kept.
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) {
            float[] p = { buf.readFloat(), buf.readFloat(), buf.readFloat() };
            if (i < 1024) r.points.add(p);
        }
        r.color = buf.readInt();
        r.owner = buf.m_130259_();
        r.ownerName = buf.m_130277_();
        r.label = buf.m_130277_();
        r.created = buf.readLong();
        r.expires = buf.readLong();
        return r;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", id);
        t.m_128359_("dim", dim);
        // The layout is three ints per point, x, y, z in order.
        int[] pts = new int[points.size() * 3]; // floats as raw bits: exact roundtrip
        for (int i = 0; i < points.size(); i++) {
            pts[i * 3] = Float.floatToIntBits(points.get(i)[0]);
            pts[i * 3 + 1] = Float.floatToIntBits(points.get(i)[1]);
            pts[i * 3 + 2] = Float.floatToIntBits(points.get(i)[2]);
        }
        t.m_128365_("points", new IntArrayTag(pts));
        t.m_128405_("color", color);
        t.m_128362_("owner", owner);
        t.m_128359_("ownerName", ownerName);
        t.m_128359_("label", label);
        t.m_128356_("created", created);
        t.m_128356_("expires", expires);
        return t;
    }

    public static Route load(CompoundTag t) {
        Route r = new Route();
        r.id = t.m_128451_("id");
        r.dim = t.m_128461_("dim");
        int[] pts = t.m_128465_("points");
        // The i + 2 bound drops a trailing partial point of one or two ints. A missing or empty
        // array yields no points.
        for (int i = 0; i + 2 < pts.length; i += 3)
            r.points.add(new float[] {
                Float.intBitsToFloat(pts[i]), Float.intBitsToFloat(pts[i + 1]),
                Float.intBitsToFloat(pts[i + 2]) });
        // The stored color is taken as is, without the RGB mask applied in placeRoute.
        r.color = t.m_128451_("color");
        // Missing owners fall back to the nil UUID, matching the field default.
        r.owner = t.m_128403_("owner") ? t.m_128342_("owner") : new UUID(0, 0);
        r.ownerName = t.m_128461_("ownerName");
        r.label = t.m_128461_("label");
        r.created = t.m_128454_("created");
        r.expires = t.m_128454_("expires");
        return r;
    }
}
