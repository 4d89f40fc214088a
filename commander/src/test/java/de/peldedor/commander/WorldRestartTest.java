/*
 * Builds up each kind of state the mod keeps: a party, a marker, edited rules, a pending courier
 * delivery, shop stock, an audit entry, exploration, trail samples and two delivery entities. It
 * then restarts the server on the same world folder and compares each item against values captured
 * before the stop. The captured values are read after ticking, so they include what the tick loop
 * added. The class ends on a fresh world.
 */
package de.peldedor.commander;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.explore.Exploration;
import de.peldedor.commander.marker.*;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.shop.ShopStore;
import de.peldedor.commander.supply.*;
import de.peldedor.commander.trail.TrailStore;
import example.ExampleHost;
import java.util.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;

/** Job 23: the mod's world data, its files and its entities' NBT are the same after a restart. */
class WorldRestartTest {

    @AfterAll
    static void cleanWorld() {
        Hosts.fresh();
    }

    @Test
    void worldDataSurvivesARestart() {
        ExampleHost h = Hosts.fresh();
        MinecraftServer s = h.server;
        UUID dev = h.player.m_20148_(), alex = h.other.m_20148_();
        Parties.get(s).invite(h.player, h.other);
        Parties.get(s).accept(h.other);
        // The marker is placed by Dev but read back through Alex's view after the restart, so
        // party visibility is checked along with the marker itself.
        assertNull(Markers.get(s).place(h.player, MarkerType.LOOT, "minecraft:overworld", 3, 65, 4, "camp",
                h.level.m_46467_()));
        // The rules are edited on a copy and written back with the server, and the delay of 300 is
        // expected to be there after the restart.
        Rules r = RulesStore.get().copy();
        r.supply.delaySeconds = 300;
        RulesStore.set(s, r);
        // The request must succeed. Its recipient, method, due time and count of 4 are compared
        // after the restart.
        assertTrue(Supplies.get(s).request(h.player, new Supplies.Request(alex, Supplies.Source.INVENTORY,
                Supplies.Method.COURIER, List.of(new Supplies.Line(2, new ItemStack(Items.BREAD), 4, "")))).ok());
        String shopEntry = ShopStore.get().entries.get(0).id;
        ShopStore.get().entries.get(0).globalStock = 7;
        ShopStore.save();
        // The unusual actor text lets the later query find exactly this one entry.
        AuditLog.add(AuditLog.Kind.CANCELLED, "restart-check", "", "", "", "", "", "");
        Exploration.get(h.level).mark(dev, 200, 10, 200, 8);
        // Ticking lets trail samples accrue, so the trail snapshot taken below is not empty.
        h.tick(30);
        // The two entities carry distinct delivery ids, 77 and 78, so each can be told apart when
        // the world is reloaded.
        h.level.m_7967_(SupplyCrate.create(h.level, 5.5, 80, 5.5, List.of(new ItemStack(Items.ARROW, 9)), dev, "Dev", "Alex", 0x123456, 77));
        h.level.m_7967_(CourierDog.create(h.level, -10.5, 70, -10.5, List.of(new ItemStack(Items.TORCH, 3)), alex, "Alex", "Dev", DyeColor.RED, 78));
        int explored = Exploration.get(h.level).count(dev);
        List<TrailStore.Sample> trail = TrailStore.get(s).since(dev, -1);
        long due = Supplies.get(s).pending().get(0).dueAt;

        // The same world folder is reused, so everything checked below must come from saved files
        // and entity NBT.
        h = Hosts.restart(h.worldDir);
        s = h.server;
        assertEquals(dev, Parties.get(s).partyOf(alex).leader);
        assertEquals("camp", Markers.get(s).visibleTo(h.other).markers.get(0).label);
        Supplies.Delivery d = Supplies.get(s).pending().get(0);
        assertEquals(List.of(alex, Supplies.Method.COURIER, due, 4), List.of(d.recipient, d.method, d.dueAt, d.count()));
        // Expected: delay 300, stock 7, one restart-check entry, one SUPPLY entry that the test
        // never adds itself, and the same explored count.
        assertEquals(List.of(300, 7, 1, 1, explored), List.of(RulesStore.get().supply.delaySeconds, ShopStore.get().find(shopEntry).globalStock,
                AuditLog.query("restart-check", null, 5).size(), AuditLog.query("", AuditLog.Kind.SUPPLY, 5).size(), Exploration.get(h.level).count(dev)));
        assertFalse(trail.isEmpty());
        assertEquals(trail, TrailStore.get(s).since(dev, -1));
        for (var e : h.level.entities()) {
            if (e instanceof SupplyCrate c) assertEquals(List.of(9, dev, 77, 0x123456), List.of(c.itemCount(), c.recipient(), c.deliveryId(), c.color()));
            // For the dog, both the stored delivery id and the synced one must be 78.
            if (e instanceof CourierDog g) assertEquals(List.of(3, alex, 78, 78), List.of(g.itemCount(), g.recipient(), g.deliveryId(), g.syncedDelivery()));
        }
        // Exactly two such entities, so the restart neither drops nor duplicates what was spawned.
        assertEquals(2, h.level.entities().stream().filter(e -> e instanceof SupplyCrate || e instanceof CourierDog).count());
    }
}
