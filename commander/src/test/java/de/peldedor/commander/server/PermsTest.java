/*
 * Checks permissions: access rules sent as admin.rules and applied by the server, the perms reply
 * each player gets, the refusal of admin.get without the right, the operator level and
 * singleplayer owner settings in the server config, and the Access.allows table. Alex has no
 * client, so his messages go straight to ServerNet.handle and his replies wait in Hosts.unsent.
 */
package de.peldedor.commander.server;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.rules.Access.Who;
import de.peldedor.core.config.PeldedorConfig;
import example.ExampleHost;
import java.nio.file.*;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.*;

/** Job 22: permissions (admin level, singleplayer owner, access who/lists) and the refusals. */
class PermsTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
    }

    /**
     * Searches Hosts.unsent from the newest entry back for the latest message of that kind and
     * returns its tag, or null when none is queued.
     */
    static CompoundTag last(String kind) {
        for (int i = Hosts.unsent.size() - 1; i >= 0; i--)
            if (Hosts.unsent.get(i) instanceof Net.Msg m && m.kind().equals(kind)) return m.tag();
        return null;
    }

    /**
     * Builds an admin.rules payload from a copy of the current rules with the edit applied, as
     * gzipped JSON under the key json, so the live rules change only when the server handles it.
     */
    static CompoundTag rules(Consumer<Rules> edit) {
        Rules r = RulesStore.get().copy();
        edit.accept(r);
        CompoundTag t = new CompoundTag();
        t.m_128382_("json", ServerNet.gzip(r.toJson()));
        return t;
    }

    static void alex(String kind, CompoundTag t) { ServerNet.handle(h.other, kind, t); }

    @Test
    void accessRulesReachEachPlayerAndThoseWithoutTheRightAreRefused() {
        Rules before = RulesStore.get().copy();
        // View is for ops and supply only for the listed ALEX with no op bypass, so Dev, at
        // operator level 4, keeps view and admin but not supply.
        Net.toServer("admin.rules", rules(r -> {
            r.view.access = new Access(Who.OPS);
            r.supply.access = new Access(Who.LISTED);
            r.supply.access.players.add("ALEX");
            r.supply.access.opsAlways = false;
        }));
        h.tick(3);
        try {
            assertTrue(ClientState.perm("view") && ClientState.perm("admin"));
            assertFalse(ClientState.perm("supply"));
            alex("hello", new CompoundTag());
            CompoundTag p = last("perms");
            assertFalse(p.m_128471_("view") || p.m_128471_("admin"));
            assertTrue(p.m_128471_("supply"));
            // Cleared so that a null from last shows admin.get got no admin reply.
            Hosts.unsent.clear();
            alex("admin.get", new CompoundTag());
            assertNull(last("admin"));
            assertTrue(last("toast").toString().contains("admin.rkdcommander.error.permission"));
            // At level 2, the level the config asks for, Alex's next hello brings view and admin.
            h.server.setOperator(ExampleHost.SECOND.getId(), 2);
            alex("hello", new CompoundTag());
            assertTrue(last("perms").m_128471_("view") && last("perms").m_128471_("admin"));
        } finally {
            h.server.setOperator(ExampleHost.SECOND.getId(), 0);
            Net.toServer("admin.rules", rules(r -> {
                r.view = before.view;
                r.supply = before.supply;
            }));
            h.tick(3);
        }
        assertEquals(Who.EVERYONE, RulesStore.get().view.access.who);
    }

    @Test
    void adminNeedsTheConfiguredLevelOrOwnership() throws Exception {
        Path file = h.worldDir.resolve("serverconfig/rkdcommander-server.toml");
        String cfg = Files.readString(file);
        try {
            assertFalse(Perms.isAdmin(h.other));
            h.server.setOperator(ExampleHost.SECOND.getId(), 2);
            assertTrue(Perms.isAdmin(h.other));
            // Needing level 3 without the owner rule, Alex's level 2 fails, and Dev at level 0 is
            // admin again only once the original config with the owner rule is reloaded.
            Files.writeString(file, cfg.replace("permissionLevel = 2", "permissionLevel = 3")
                    .replace("singleplayerOwner = true", "singleplayerOwner = false"));
            PeldedorConfig.loadServer(h.worldDir);
            assertFalse(Perms.isAdmin(h.other));
            h.server.setOperator(ExampleHost.SECOND.getId(), 3);
            assertTrue(Perms.isAdmin(h.other));
            h.server.setOperator(ExampleHost.LOCAL.getId(), 0);
            assertFalse(Perms.isAdmin(h.player));
            Files.writeString(file, cfg);
            PeldedorConfig.loadServer(h.worldDir);
            assertTrue(Perms.isAdmin(h.player), "singleplayer owner");
        } finally {
            Files.writeString(file, cfg);
            PeldedorConfig.loadServer(h.worldDir);
            h.server.setOperator(ExampleHost.LOCAL.getId(), 4);
            h.server.setOperator(ExampleHost.SECOND.getId(), 0);
        }
    }

    @Test
    void accessDecidesByWhoListAndAdminOverride() {
        Access a = new Access(Who.NOBODY);
        assertTrue(a.allows("x", "u", true, false));
        a.opsAlways = false;
        a.players.addAll(List.of("Alex", "1234-ab"));
        // Rows go by Who ordinal, so their order must follow Who's declaration order; names and
        // uuids match without regard to case (ALEX, 1234-AB).
        boolean[][] expect = { // admin, leader, listed-by-name, listed-by-uuid, none
                {false, false, false, false, false}, {true, false, false, false, false},
                {false, true, true, true, false}, {true, true, true, true, true}, {false, false, true, true, false}};
        for (Who who : Who.values()) {
            a.who = who;
            boolean[] e = expect[who.ordinal()];
            boolean[] got = {a.allows("x", "u", true, false), a.allows("x", "u", false, true),
                    a.allows("ALEX", "u", false, false), a.allows("Bob", "1234-AB", false, false), a.allows("Bob", "u", false, false)};
            assertArrayEquals(e, got, who.name());
        }
        // The parser is expected to make a null who EVERYONE and keep only Alex, trimmed, with the
        // case duplicate, the empty, null and 41-character entries dropped.
        Rules r = Rules.fromJson("{\"view\":{\"access\":{\"who\":null,\"players\":[\" Alex \",\"ALEX\",\"\",null,\""
                + "x".repeat(41) + "\"]}}}");
        assertEquals(Who.EVERYONE, r.view.access.who);
        assertEquals(List.of("Alex"), r.view.access.players);
    }
}
