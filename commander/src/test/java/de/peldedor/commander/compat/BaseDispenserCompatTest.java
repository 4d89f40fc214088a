/*
 * Tests supplying items from a base dispenser network, both through the supply screen and through
 * raw supply requests the server must refuse. setUp builds one shared host, finds the dispenser
 * block entity and the player's remote slot, and puts both players in one party so Alex can be
 * chosen as recipient. Both tests reuse these statics and put the remote back in its slot before
 * use. The refusal test records the torch count first and checks it is unchanged at the end, so
 * the first test's expected stock of 40 does not depend on test order.
 */
package de.peldedor.commander.compat;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.basedispenser.BaseDispenser;
import de.peldedor.basedispenser.block.DispenserBlockEntity;
import de.peldedor.basedispenser.item.RemoteItem;
import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientNet;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.server.Sync;
import de.peldedor.commander.supply.SupplyCrate;
import de.peldedor.commander.supply.Supplies;
import example.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: supply from a base dispenser network, and the compat's refusals. */
class BaseDispenserCompatTest {
    /**
     * Index of the first inventory slot holding a remote, found by scanning upward from 0 in
     * setUp.
     */
    static int slot;
    static final ItemStack TORCH = new ItemStack(Items.TORCH);
    static ExampleHost h;
    static DispenserBlockEntity be;
    static ItemStack remote;

    @BeforeAll
    static void setUp() {
        h = Hosts.fresh();
        be = (DispenserBlockEntity) h.level.m_7702_(h.dispenserPos());
        while (!h.player.m_150109_().m_8020_(slot).m_150930_(BaseDispenser.REMOTE.get())) slot++;
        // Kept so each test can put this exact stack back, since the refusal test leaves other
        // stacks in the slot.
        remote = h.player.m_150109_().m_8020_(slot);
        Parties.get(h.server).invite(h.player, h.other);
        Parties.get(h.server).accept(h.other);
        // Pushes the new party group to the client, so the supply screen lists Alex as a
        // recipient.
        Sync.partyGroup(h.server, h.player.m_20148_());
        h.tick(2);
    }

    @Test
    void sendsTorchesFromTheDispenser() {
        // Clears cooldowns left by earlier sends so this send is not blocked.
        Supplies.get(h.server).clearCooldowns();
        h.player.m_150109_().m_6836_(slot, remote);
        h.input("use");
        h.tick(40);
        click("Supply");
        click("Dispenser");
        h.tick(2);
        List<String> text = h.screenText();
        // Expects the dispenser's stock counts 40 and 10 drawn at these two positions.
        assertTrue(text.contains("12,76 40") && text.contains("32,76 10"), text::toString);
        // With key 340 held, clicking the 40 stack picks 16 of them, as the message and the drop
        // from 40 to 24 below show.
        h.client.keyDown(340);
        click("40");
        h.client.keyUp(340);
        click("Alex");
        click("Send");
        h.tick(2);
        assertEquals("Sent 16× Torch to Alex.", ClientState.status.getString());
        assertEquals(24, be.count(TORCH));
        assertTrue(h.screenText().contains("12,76 24"));
        click("Inventory");
        h.input("key ESCAPE");
        // The 110 ticks give the drop time to put a SupplyCrate into the level.
        h.tick(110);
        SupplyCrate crate = (SupplyCrate) h.level.entities().stream().filter(e -> e instanceof SupplyCrate).findFirst().orElseThrow();
        assertEquals(h.other.m_20148_(), crate.recipient());
        assertEquals(16, crate.itemCount());
        assertTrue(crate.items().m_8020_(0).m_150930_(Items.TORCH));
    }

    @Test
    void refusesWithoutABoundDispenser() {
        ItemStack nowhere = new ItemStack(BaseDispenser.REMOTE.get());
        // Bound four blocks above the dispenser, where no dispenser stands.
        RemoteItem.bind(nowhere, h.level, be.getBlockPos().m_6630_(4));
        List<CompoundTag> stock = new ArrayList<>();
        ClientNet.listen("supply.stock", stock::add);
        long torches = be.count(TORCH);
        // Four rounds: nothing held, an unbound remote, a remote bound to an empty spot, and the
        // real remote; only the last one reports stock.
        for (ItemStack held : List.of(ItemStack.f_41583_, new ItemStack(BaseDispenser.REMOTE.get()), nowhere, remote)) {
            Supplies.get(h.server).clearCooldowns();
            h.player.m_150109_().m_6836_(slot, held);
            Net.toServer("supply.stock", new CompoundTag());
            CompoundTag req = new CompoundTag(), line = new CompoundTag();
            req.m_128362_("recipient", h.other.m_20148_());
            req.m_128359_("source", "DISPENSER");
            req.m_128359_("method", "DROP");
            line.m_128405_("slot", -1);
            line.m_128365_("key", TORCH.m_41739_(new CompoundTag()));
            // 999 exceeds the stock, so even with the real remote the request is refused and
            // nothing leaves the dispenser.
            line.m_128405_("count", 999);
            line.m_128359_("entry", "");
            ListTag lines = new ListTag();
            lines.add(line);
            req.m_128365_("lines", lines);
            Net.toServer("supply.request", req);
            h.tick(3);
            // Takes this round's stock reply, so the list is empty again for the next round; the
            // call fails if no reply came.
            CompoundTag got = stock.remove(0);
            assertEquals(held == remote, got.m_128471_("remote"));
            // The real remote's reply lists two item kinds, the torches and one other stack; the
            // others list none.
            assertEquals(held == remote ? 2 : 0, got.m_128437_("items", 10).size());
            assertEquals(held == remote ? "Not enough Torch in the dispenser (only " + torches + ")."
                    : "No base dispenser remote found.", ClientState.status.getString());
        }
        ClientNet.unlisten("supply.stock");
        assertEquals(torches, be.count(TORCH));
    }
}
