/*
 * Sends supplies from Dev's own inventory through the supply tab, as a dropped crate and by
 * courier dog, and follows each delivery through the states the client shows; refusals calls
 * Supplies.request directly. Tests run in name order on one shared host, so courierDog switches
 * back to the crate before crateFromInventory runs.
 */
package de.peldedor.commander.supply;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.shop.Pricing;
import example.ExampleHost;
import java.util.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.*;

/** Jobs 15 and 16: supplies from the own inventory by crate and by courier dog; the refusals. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SupplyTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
    }

    /**
     * Returns the last entity of the class in the level's order for which m_6084_ holds; throws
     * when there is none.
     */
    static <T> T last(Class<T> c) {
        return h.level.entities().stream().filter(e -> c.isInstance(e) && e.m_6084_()).map(c::cast).reduce((a, b) -> b).orElseThrow();
    }

    static String state() {
        // State of the delivery with the greatest key in the client's map.
        return ClientState.deliveries.get(Collections.max(ClientState.deliveries.keySet())).state;
    }

    static int count(Item item) {
        return Pricing.count(h.player.m_150109_(), item);
    }

    static void send(String... labels) {
        Supplies.get(h.server).clearCooldowns();
        if (h.client.f_91080_ == null) h.input("use");
        click("Supply");
        click("Inventory");
        for (String l : labels) click(l);
        click("Send");
    }

    @Test
    void courierDog() {
        // With autoInsert off the dog stays and follows; only once it is back on does it finish
        // and leave.
        RulesStore.get().courier.autoInsert = false;
        // The method label switches the crate to the courier dog; 16 is the amount.
        send("Delivery: Drop crate", "16");
        h.tick(102);
        CourierDog dog = last(CourierDog.class);
        assertEquals("courier", state());
        try {
            // it waits beside the recipient; when they walk off after nearly ten seconds, it follows
            for (int i = 0; i < 600 && dog.m_20270_(h.player) >= 2.8; i++) h.tick(1);
            // 190 ticks is 9.5 seconds at 20 ticks a second.
            h.tick(190);
            // For 60 ticks Dev is put 5 blocks toward negative z from the dog, on the surface, and
            // the dog must still be alive and not leaving.
            for (int i = 0; i < 60; i++) {
                double x = dog.m_20185_(), z = dog.m_20189_() - 5;
                h.player.teleportTo(h.level, x, h.level.terrainHeight((int) Math.floor(x), (int) Math.floor(z)) + 1, z);
                h.tick(1);
            }
            assertTrue(dog.m_6084_() && !dog.isLeaving());
        } finally {
            RulesStore.get().courier.autoInsert = true;
        }
        for (int i = 0; i < 600 && !dog.isLeaving(); i++) h.tick(1);
        h.tick(2);
        assertTrue(dog.isLeaving());
        assertEquals(16, count(Items.BREAD));
        assertEquals("done", state());

        // The dog is still selected; expiring it is expected to drop a crate with all 64 items,
        // shown as falling.
        send("64");
        h.tick(102);
        CourierDog lost = last(CourierDog.class);
        lost.expireNow();
        h.tick(2);
        assertFalse(lost.m_6084_());
        assertEquals(64, last(SupplyCrate.class).itemCount());
        assertEquals("falling", state());
        // Switches the method back to the crate for the tests that follow.
        click("Delivery: Courier dog");
    }

    @Test
    void crateFromInventory() {
        send("32");
        h.tick(2);
        assertEquals(0, count(Items.TORCH));
        assertEquals("incoming", state());
        h.tick(100);
        SupplyCrate crate = last(SupplyCrate.class);
        assertEquals("falling", state());
        for (int i = 0; i < 400 && !crate.landed(); i++) h.tick(1);
        h.tick(2);
        assertEquals("landed", state());
        // Alex may not open Dev's crate: his menu stays his own inventory and his last message is
        // the locked notice.
        h.other.interactOn(crate, InteractionHand.MAIN_HAND);
        assertSame(h.other.inventoryMenu, h.other.f_36096_);
        assertEquals("supply.rkdcommander.crate.locked", h.other.receivedMessages.get(h.other.receivedMessages.size() - 1).translationKey());
        h.player.interactOn(crate, InteractionHand.MAIN_HAND);
        assertEquals(32, ((ChestMenu) h.player.f_36096_).takeAll());
        h.player.closeContainer();
        h.tick(12);
        assertFalse(crate.m_6084_());
        assertEquals("done", state());
        assertEquals(32, count(Items.TORCH));
    }

    /**
     * Calls request directly for an inventory drop and returns ok or the first message's key
     * without its common prefix.
     */
    static String refusal(ServerPlayer from, ServerPlayer to, Supplies.Line... lines) {
        Supplies.Result r = Supplies.get(h.server).request(from, new Supplies.Request(to.m_20148_(),
                Supplies.Source.INVENTORY, Supplies.Method.DROP, List.of(lines)));
        return r.ok() ? "ok" : r.messages().get(0).translationKey().replace("supply.rkdcommander.error.", "");
    }

    static Supplies.Line line(int slot, int n) {
        return new Supplies.Line(slot, h.player.m_150109_().m_8020_(slot).m_255036_(1), n, "");
    }

    @Test
    void refusals() {
        Rules saved = RulesStore.get().copy(), rules = RulesStore.get();
        Supplies s = Supplies.get(h.server);
        ServerPlayer dev = h.player, alex = h.other;
        try {
            s.clearCooldowns();
            assertEquals("empty", refusal(dev, dev));
            // Both no lines and 65 lines of one unit are refused as empty.
            assertEquals("empty", refusal(dev, dev, Collections.nCopies(65, line(2, 1)).toArray(new Supplies.Line[0])));
            // Slot 2 holds the 16 bread: 17 units, or two lines of 10 adding up to 20, count as
            // changed.
            assertEquals("changed", refusal(dev, dev, line(2, 17)));
            assertEquals("changed", refusal(dev, dev, line(2, 10), line(2, 10)));
            dev.m_150109_().m_6836_(38, new ItemStack(Items.BREAD));
            assertEquals("changed", refusal(dev, dev, line(38, 1)));
            dev.m_150109_().m_6836_(38, ItemStack.f_41583_);
            assertEquals("not_party", refusal(dev, alex, line(2, 1)));
            rules.supply.maxItems = 10;
            assertEquals("max_items", refusal(dev, dev, line(2, 11)));
            rules.supply.maxStacks = 1;
            assertEquals("max_stacks", refusal(dev, dev, line(2, 1), line(1, 1)));
            // No refusal took anything: the bread count is still 16.
            assertEquals(16, count(Items.BREAD));
            // The accepted request starts a cooldown; clearing pending and adding a bread back
            // make up for it.
            assertEquals("ok", refusal(dev, dev, line(2, 1)));
            assertEquals("cooldown", refusal(dev, dev, line(2, 1)));
            s.pending().clear();
            dev.m_150109_().add(new ItemStack(Items.BREAD));
            // EVERYONE passes the party check, so the distance limit of 5 refuses; with it at 0
            // and Alex in the Nether, the dimension check refuses, and once crossing is allowed,
            // OPS access refuses Alex.
            rules.partyMode = Rules.PartyMode.EVERYONE;
            rules.supply.maxDistance = 5;
            assertEquals("distance", refusal(dev, alex, line(2, 1)));
            rules.supply.maxDistance = 0;
            alex.teleportTo(h.server.createLevel(Level.NETHER), 0, 70, 0);
            assertEquals("dimension", refusal(alex, dev, line(2, 1)));
            rules.supply.crossDimension = true;
            rules.supply.access = new Access(Access.Who.OPS);
            assertEquals("permission", refusal(alex, dev, line(2, 1)));
        } finally {
            alex.teleportTo(h.level, 12.5, h.level.terrainHeight(12, 6), 6.5);
            RulesStore.setTransient(saved);
            s.clearCooldowns();
        }
    }
}
