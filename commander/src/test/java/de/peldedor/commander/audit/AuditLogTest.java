/*
 * Tests the audit log through its UI and its API. The first test shows that entries added directly
 * and by a rules save appear in the admin Log tab, that the name filter narrows them, and that
 * they are written to audit.json. queryAndCap checks newest-first order, the maxEntries cap, the
 * case-insensitive name filter, the kind filter and the enabled switch. The host starts once on a
 * fresh world, and queryAndCap restores the rules it edits.
 */
package de.peldedor.commander.audit;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.audit.AuditLog.Kind;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.server.ServerNet;
import example.ExampleHost;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.*;

/** Job 21: audit entries recorded, kept in audit.json and filtered in the admin Log tab; query and cap. */
class AuditLogTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
    }

    static boolean shows(String text) {
        return h.screenText().stream().anyMatch(s -> s.endsWith(" " + text));
    }

    @Test
    void auditInTheAdminPanel() throws Exception {
        AuditLog.add(Kind.SUPPLY, "alice", "bob", "INVENTORY", "DROP", "3× Bread", "", "#1");
        AuditLog.add(Kind.BUY, "carol", "carol", "SHOP", "DROP", "1× Potion", "5 L", "#2");
        ServerNet.saveRules(h.player, RulesStore.get().toJson());
        // The screen is opened with the tablet only if none is already open.
        if (h.client.f_91080_ == null) h.input("use");
        click("Admin");
        click("Log");
        click("Refresh");
        // The rules save adds its own entry, noted "rules saved", so three rows are expected.
        assertTrue(shows("alice → bob") && shows("carol → carol") && shows("rules saved"), h.screenText().toString());
        click("Filter by name or item");
        // Typed into the filter field focused by the previous click; the filter applies on
        // Refresh.
        h.input("type carol");
        click("Refresh");
        assertTrue(shows("carol → carol"));
        assertFalse(shows("alice → bob") || shows("rules saved"));
        // reopened on the Log tab, the panel fetches the log without a click on Refresh
        h.client.m_91152_(null);
        h.input("use");
        click("Admin");
        assertTrue(shows("alice → bob"), h.screenText().toString());
        // flush writes the entries out, so the file can be read back at once.
        AuditLog.flush();
        String file = Files.readString(RulesStore.dir(h.server).resolve("audit.json"));
        assertTrue(file.contains("\"actor\": \"alice\"") && file.contains("\"note\": \"rules saved\""), file);
    }

    @Test
    void queryAndCap() {
        Rules saved = RulesStore.get().copy();
        try {
            // Sixty entries alternate SUPPLY for even i and BUY for odd i, so p59 is a BUY.
            for (int i = 0; i < 60; i++) AuditLog.add(i % 2 == 0 ? Kind.SUPPLY : Kind.BUY, "p" + i, "", "", "", "", "cost" + i, "n" + i);
            // The lower cap takes effect on the next add, which leaves the 50 newest entries.
            RulesStore.get().log.maxEntries = 50;
            AuditLog.add(Kind.RULES, "last", "", "", "", "", "", "");
            assertEquals(50, AuditLog.size());
            assertEquals(List.of("last", "p59", "p58"), AuditLog.query("", null, 3).stream().map(e -> e.actor).toList());
            assertTrue(AuditLog.query("", null, 0).isEmpty());
            // P59 finds p59, so the name match ignores case; the kind must match as well.
            assertEquals(1, AuditLog.query("P59", Kind.BUY, 10).size());
            assertTrue(AuditLog.query("p59", Kind.SUPPLY, 10).isEmpty());
            assertTrue(AuditLog.query("n0", null, 100).isEmpty());
            // With logging disabled, add records nothing.
            RulesStore.get().log.enabled = false;
            AuditLog.add(Kind.RULES, "off", "", "", "", "", "", "");
            assertTrue(AuditLog.query("off", null, 5).isEmpty());
        } finally {
            // The fields were edited in place, so the saved copy is put back in memory.
            RulesStore.setTransient(saved);
        }
    }
}
