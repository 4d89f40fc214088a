/*
 * Drives the admin rules form through host input and checks that a save reaches RulesStore, the
 * rules.json file and the client's permissions, and that loading a malformed rules.json keeps it
 * as rules.json.bak. Each test copies the current rules first and puts them back with
 * RulesStore.set in finally, because the host and its rules are shared with later tests.
 */
package de.peldedor.commander.rules;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.server.Sync;
import example.ExampleHost;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.*;

/** Job 19: rules edited in the admin form (a Cycle, a Field, a Toggle), saved and in effect. */
class RulesTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
    }

    @Test
    void rulesFromTheAdminPanel() throws Exception {
        Rules saved = RulesStore.get().copy();
        try {
            // Opens the tablet only when no screen is up; ExampleHost's main reports a null
            // f_91080_ as no screen.
            if (h.client.f_91080_ == null) h.input("use");
            click("Admin", 0);
            h.tick(2);
            click("Rules", 0);
            click("Parties", 200);
            click("View radius", 200);
            // Backspace clears the field's old value so that typing 8 leaves exactly 8.
            h.input("key BACKSPACE");
            h.input("type 8");
            h.input("scroll 240 150 -3");
            click("Record deaths", 0);
            // Still PARTIES here: the form edits apply only on Save, after which the store holds
            // EVERYONE.
            assertEquals(Rules.PartyMode.PARTIES, RulesStore.get().partyMode);
            click("Save", 0);
            h.tick(2);
            assertEquals("admin.rkdcommander.saved_rules", ClientState.status.translationKey());
            Rules r = RulesStore.get();
            assertTrue(r.partyMode == Rules.PartyMode.EVERYONE && r.view.radiusChunks == 8 && !r.trails.recordDeaths);
            String file = Files.readString(RulesStore.dir(h.server).resolve("rules.json"));
            assertTrue(file.contains("\"partyMode\": \"EVERYONE\"") && file.contains("\"radiusChunks\": 8")
                    && file.contains("\"recordDeaths\": false"), file);
            assertTrue(ClientState.perm("everyone") && ClientState.perms.m_128451_("radius") == 8);
        } finally {
            RulesStore.set(h.server, saved);
            // Pushes permissions again after the restore, then ticks so they arrive before the
            // next test.
            Sync.permsAll(h.server);
            h.tick(2);
        }
    }

    @Test
    void anUnreadableRulesFileIsKeptAsBackup() throws Exception {
        Rules saved = RulesStore.get().copy();
        Path file = RulesStore.dir(h.server).resolve("rules.json");
        try {
            // A truncated JSON document that cannot be parsed.
            Files.writeString(file, "{\"partyMode\": ");
            RulesStore.load(h.server);
            assertEquals("{\"partyMode\": ", Files.readString(file.resolveSibling("rules.json.bak")));
        } finally {
            RulesStore.set(h.server, saved);
        }
    }
}
