/*
 * Tests the rules for markers and routes: a per-player budget that evicts that player's oldest
 * entries, bounds on coordinates and dimension names, label truncation, expiry with change
 * tracking, and parsing route points from raw float bits. Packets go through Net.toServer where
 * the network path matters, and the Markers store is called directly elsewhere. Rules changed on
 * the shared RulesStore are restored in finally blocks so later tests see the defaults.
 */
package de.peldedor.commander.marker;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.preset.RoutePresetType;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;

import example.ExampleHost;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules jobs 9-12 rest on: marker budget, bounds and expiry; route point parsing. */
class MarkersTest {
    static final String OW = "minecraft:overworld", BAD = "Invalid marker position.";

    /**
     * Route points travel as an IntArrayTag, so each float is packed as its raw int bits.
     */
    static IntArrayTag bits(float... f) {
        int[] out = new int[f.length];
        for (int i = 0; i < f.length; i++) out[i] = Float.floatToIntBits(f[i]);
        return new IntArrayTag(out);
    }

    @Test
    void budgetBoundsAndExpiry() {
        ExampleHost h = Hosts.fresh();
        CompoundTag t = new CompoundTag();
        // Type 99 matches no marker type and is placed as GO; no x or z is sent.
        t.m_128405_("type", 99);
        t.m_128359_("dim", OW);
        t.m_128347_("y", 70);
        Net.toServer("marker.place", t);
        h.tick(2);
        Markers s = Markers.get(h.server);
        assertEquals(MarkerType.GO, s.lastPlaced.type);
        // Removes that marker so the budget test starts empty.
        s.remove(h.player, 0);

        Rules r = RulesStore.get();
        r.partyMode = Rules.PartyMode.EVERYONE; // one group for Dev and Alex
        r.markers.maxPerPlayer = 2;
        try {
            Markers.Group g = s.visibleTo(h.player);
            // place returns null on success and a message on refusal.
            assertNull(s.place(h.other, MarkerType.ORE, OW, 1, 64, 1, "", 0));
            // The 50-character label is cut to 40; the expiry is the placing tick 10 plus
            // lifetimeSeconds × 20 ticks.
            assertNull(s.place(h.player, MarkerType.DANGER, OW, 0, 64, 0, "x".repeat(50), 10));
            Marker a = s.lastPlaced;
            assertEquals(40, a.label.length());
            assertEquals(10 + r.markers.lifetimeSeconds * 20L, a.expires);
            // Routes count toward the same budget, so Dev now holds marker a and this route, 2 of
            // 2.
            assertNull(s.placeRoute(h.player, OW, List.of(new float[]{0, 64, 0}, new float[]{1, 64, 1}), 0, null, 20));
            // a refused request at the limit costs nothing
            assertEquals(BAD, s.place(h.player, MarkerType.GO, OW, Double.NaN, 64, 0, "", 30).getString());
            // Alex's ORE marker plus Dev's marker and route.
            assertEquals(3, g.markers.size() + g.routes.size());
            assertNull(s.place(h.player, MarkerType.GO, OW, 2, 64, 2, "", 40)); // evicts marker a
            assertFalse(g.markers.contains(a));
            assertNull(s.place(h.player, MarkerType.LOOT, OW, 3, 64, 3, "", 50)); // evicts the route
            // Alex's ORE survives because the budget and eviction are per player.
            assertEquals(List.of(MarkerType.ORE, MarkerType.GO, MarkerType.LOOT), g.markers.stream().map(m -> m.type).toList());
            assertTrue(g.routes.isEmpty());
            r.markers.maxPerPlayer = 24;

            // Each of these is out of range: x or z at ±3e7, y at -2048 or 4096, infinity or NaN.
            for (double[] b : new double[][]{{3e7, 64, 0}, {-3e7, 64, 0}, {0, 64, 3e7}, {0, -2048, 0}, {0, 4096, 0},
                    {Double.POSITIVE_INFINITY, 64, 0}, {0, Double.NaN, 0}})
                assertEquals(BAD, s.place(h.player, MarkerType.GO, OW, b[0], b[1], b[2], "", 60).getString());
            // A 101-character dimension name is refused, while 100 characters pass below.
            assertEquals(BAD, s.place(h.player, MarkerType.GO, "d".repeat(101), 0, 64, 0, "", 60).getString());
            assertEquals("This marker type cannot be placed here.", s.place(h.player, MarkerType.SUPPLY, OW, 0, 64, 0, "", 60).getString());
            // Values just inside the bounds are accepted: 29,999,999.9 for x and z, -2047.9 and
            // 4095.9 for y.
            assertNull(s.place(h.player, MarkerType.GO, "d".repeat(100), 29_999_999.9, -2047.9, -29_999_999.9, "", 60));
            assertNull(s.place(h.player, MarkerType.GO, OW, 0, 4095.9, 0, "", 60));

            long end = s.lastPlaced.expires;
            s.expire(end - 1); // drops the older ones, keeps both placed at 60
            // Drains the changed set, so the second expire at the same tick shows it reports
            // nothing new.
            s.takeChanged();
            s.expire(end - 1);
            assertTrue(g.markers.size() == 2 && s.takeChanged().isEmpty());
            s.expire(end);
            assertTrue(g.markers.isEmpty());
            assertEquals(Set.of(new UUID(0, 0)), s.takeChanged());
        } finally {
            r.partyMode = Rules.PartyMode.PARTIES;
            r.markers.maxPerPlayer = 24;
        }
    }

    @Test
    void routePointParsing() {
        ExampleHost h = Hosts.fresh();
        Markers s = Markers.get(h.server);
        List<Route> routes = s.visibleTo(h.player).routes;
        CompoundTag t = new CompoundTag();
        t.m_128359_("dim", OW);
        // The alpha byte is dropped, leaving 0x4ADE80.
        t.m_128405_("color", 0xFF4ADE80);
        t.m_128365_("points", bits(0, 64, 0, 3, 68, 0, 3, 68, 12, 99)); // the tenth int makes no point
        Net.toServer("route.place", t);
        h.tick(2);
        Route r = routes.get(0);
        assertEquals(3, r.points.size());
        // Length 17 is the 5 from (0,64,0) to (3,68,0) plus the 12 from there to (3,68,12).
        assertEquals(17, r.length(), 1e-6);
        assertEquals(0x4ADE80, r.color);
        // With at most 3 points, each payload below is refused: one point, four points, and a NaN
        // coordinate; the route count stays 1.
        RulesStore.get().markers.maxRoutePoints = 3;
        try {
            for (IntArrayTag pts : List.of(bits(0, 64, 0), bits(0, 64, 0, 1, 64, 1, 2, 64, 2, 3, 64, 3), bits(0, 64, 0, Float.NaN, 64, 1))) {
                t.m_128365_("points", pts);
                Net.toServer("route.place", t);
                h.tick(2);
                assertEquals(1, routes.size());
                assertFalse(ClientState.statusOk);
            }
            // The last refusal, the NaN point, sets the invalid-position message.
            assertEquals(BAD, ClientState.status.getString());
        } finally {
            RulesStore.get().markers.maxRoutePoints = 64;
        }

        // a preset bundle is shifted so its first marker lands on the origin; bad types are skipped
        Marker m = new Marker();
        m.x = 10; m.y = 60; m.z = 5;
        CompoundTag payload = RoutePresetType.payload(List.of(m), List.of(new Route()));
        // Seven floats make two points; the seventh is dropped.
        payload.m_128437_("routes", 10).m_128728_(0).m_128365_("points", bits(10, 60, 5, 20, 60, 5, 7));
        CompoundTag odd = new CompoundTag();
        odd.m_128359_("type", "NOPE");
        payload.m_128437_("markers", 10).add(odd);
        // The marker at 10,60,5 lands on 100,64,0, an offset of (90,4,-5); the NOPE marker is
        // skipped, so 2 entries are placed.
        List<Component> res = RoutePresetType.applyPayload(h.player, payload, new Vec3(100, 64, 0));
        assertEquals(List.of("Placed 2 markers and routes."), res.stream().map(Component::getString).toList());
        assertArrayEquals(new double[]{100, 64, 0}, new double[]{s.lastPlaced.x, s.lastPlaced.y, s.lastPlaced.z});
        assertEquals(2, routes.get(1).points.size());
        // The route point 20,60,5 moved by the same offset gives 110,64,0.
        assertArrayEquals(new float[]{110, 64, 0}, routes.get(1).points.get(1));

        // read takes every point off the wire, so the fields after them stay in step
        Route big = new Route();
        // 1100 points are written but read keeps 1024, while still consuming all of them so the
        // label after them reads correctly.
        for (int i = 0; i < 1100; i++) big.points.add(new float[]{i, 64, 0});
        big.label = "long";
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        big.write(buf);
        Route back = Route.read(buf);
        assertEquals(1024, back.points.size());
        assertEquals("long", back.label);
    }
}
