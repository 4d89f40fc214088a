/*
 * Tests parties both from the client's Party tab and through the Result values Parties returns
 * directly. Both tests share one host; partyResults calls clearAll at its start and end, and the
 * tab test restores the saved rules and resends a hello so the client state matches the server
 * again. fake creates extra server players with random ids to fill parties up to MAX_MEMBERS.
 */
package de.peldedor.commander.party;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.party.Parties.Result;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.server.ServerNet;
import example.ExampleHost;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;

/** Job 14: a party formed from the Party tab, leader rights and modes; the results of Parties. */
class PartiesTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
    }

    @Test
    void partyFromThePartyTab() {
        Parties parties = Parties.get(h.server);
        UUID dev = h.player.m_20148_(), alex = h.other.m_20148_();
        // Opens the screen only if none is open yet.
        if (h.client.f_91080_ == null) h.input("use");
        h.tick(20);
        click("Party");
        click("Invite");
        // The invite reaches Alex as a translated message.
        assertEquals("party.rkdcommander.invited", h.other.receivedMessages.get(h.other.receivedMessages.size() - 1).translationKey());
        ServerNet.handle(h.other, "party.accept", new CompoundTag());
        h.tick(2);
        assertTrue(ClientState.inParty && ClientState.leader);
        assertEquals(List.of("Dev", "Alex"), ClientState.members.stream().map(m -> m.name).toList());
        assertTrue(h.screenText().stream().anyMatch(s -> s.endsWith(" Alex")));
        CompoundTag kickDev = new CompoundTag();
        kickDev.m_128362_("id", dev);
        // Alex is not the leader, so his kick of Dev leaves the party at two members.
        ServerNet.handle(h.other, "party.kick", kickDev);
        assertEquals(2, parties.partyOf(dev).members.size());
        click("Kick");
        // Dev's kick removes Alex; a party of one no longer exists, so neither player has a party
        // afterwards.
        h.tick(2);
        assertFalse(ClientState.inParty);
        assertNull(parties.partyOf(alex));

        // A copy of the rules, put back with setTransient; the hello then resyncs the client's
        // view.
        Rules saved = RulesStore.get().copy();
        try {
            RulesStore.get().partyMode = Rules.PartyMode.EVERYONE;
            Net.toServer("hello", new CompoundTag());
            h.tick(2);
            assertTrue(ClientState.everyone && ClientState.members.size() == 2 && parties.sameGroup(dev, alex));
            // In EVERYONE mode everyone shares one group, so invites are refused.
            assertEquals(Result.EVERYONE_MODE, parties.invite(h.player, h.other));
        } finally {
            RulesStore.setTransient(saved);
            Net.toServer("hello", new CompoundTag());
            h.tick(2);
        }
    }

    @Test
    void partyResults() {
        Parties p = Parties.get(h.server);
        p.clearAll();
        ServerPlayer a = h.player, b = h.other, c = fake("Cid"), d = fake("Dan");
        UUID ia = a.m_20148_(), ib = b.m_20148_(), ic = c.m_20148_();
        assertEquals(Result.SELF, p.invite(a, a));
        assertEquals(Result.NO_INVITE, p.accept(b));
        assertEquals(Result.OK, p.invite(a, b));
        assertEquals(Result.OK, p.decline(b));
        p.invite(a, b);
        assertEquals(Result.OK, p.accept(b));
        assertEquals(Result.ALREADY_IN_PARTY, p.invite(a, b));
        assertEquals(Result.NOT_LEADER, p.invite(b, c));
        assertEquals(Result.NOT_LEADER, p.kick(ib, ia));
        assertEquals(Result.SELF, p.kick(ia, ia));
        assertEquals(Result.NOT_IN_PARTY, p.kick(ia, ic));
        p.invite(a, c);
        p.accept(c);
        // When the leader leaves, leadership passes to b.
        assertEquals(Result.OK, p.leave(ia));
        assertTrue(p.isLeader(ib));
        assertEquals(Result.OK, p.kick(ib, ic));
        // Kicking c leaves b alone, and the one-member party is dissolved.
        assertNull(p.partyOf(ib));
        assertEquals(Result.NOT_IN_PARTY, p.leave(ic));

        p.invite(a, b);
        p.accept(b);
        p.invite(c, b);
        // Accepting c's invite moves b out of a's party, which dissolves with a left alone.
        assertEquals(Result.OK, p.accept(b));
        assertNull(p.partyOf(ia));
        assertSame(p.partyOf(ic), p.partyOf(ib));
        // d is invited while there is still room, so the FULL result below comes at acceptance.
        p.invite(c, d);
        // c and b already make 2, so adding P3 through PMAX fills the party to MAX_MEMBERS.
        for (int i = 3; i <= Parties.MAX_MEMBERS; i++) {
            ServerPlayer f = fake("P" + i);
            p.invite(c, f);
            p.accept(f);
        }
        assertEquals(Result.FULL, p.accept(d));
        assertEquals(Result.FULL, p.invite(c, a));
        p.clearAll();
    }

    static ServerPlayer fake(String name) {
        // A server player with a random id and the given name, created directly from the host's
        // server and level.
        return new ServerPlayer(h.server, h.level, new GameProfile(UUID.randomUUID(), name));
    }
}
