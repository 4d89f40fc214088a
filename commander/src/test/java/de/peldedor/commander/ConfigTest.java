/*
 * Tests the mod's server and client TOML config: edited values survive a restart, out-of-range
 * values are clamped and unreadable ones fall back to defaults, and the server values seed the
 * rules only of a world without a rules file. Each test starts a host on a new world, edits the
 * generated file by text replacement and reloads it. The client file is restored afterwards, and
 * the class ends on a fresh world.
 */
package de.peldedor.commander;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.rules.*;
import de.peldedor.core.config.PeldedorConfig;
import example.ExampleHost;
import java.io.IOException;
import java.nio.file.*;
import org.junit.jupiter.api.*;

/** Job 2: config files with defaults and bounds, read back on the next start; DEFAULT_* seed new worlds' rules. */
class ConfigTest {

    @AfterAll
    static void clean() {
        // A new world folder brings a new server config, so the edits made here do not reach later
        // test classes.
        Hosts.fresh();
    }

    /**
     * The server config lives inside the world folder, so each world has its own copy.
     */
    static Path server(Path world) {
        return world.resolve("serverconfig/rkdcommander-server.toml");
    }

    static String edit(Path file, String... pairs) throws IOException {
        String s = Files.readString(file);
        // Arguments come in pairs of old and new text, applied in order. Each old text must be
        // present, so a renamed key or a changed default fails here instead of silently editing
        // nothing.
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(s.contains(pairs[i]), pairs[i]);
            s = s.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(file, s);
        return s;
    }

    @Test
    void configFilesKeepDefaultsEditsAndBoundsAndSeedNewWorlds() throws IOException {
        ExampleHost h = Hosts.fresh();
        String edited = edit(server(h.worldDir), "trailRetentionMinutes = 30", "trailRetentionMinutes = 60",
                "supplyDelaySeconds = 5", "supplyDelaySeconds = 9000", "\"EXPLORED_ONLY\"", "\"FULL\"",
                "courierEnabled = true", "courierEnabled = false");
        // Restarting on the same world reloads the edited file. The delay of 9000 comes back as
        // 600 and is also written back to the file.
        h = Hosts.restart(h.worldDir);
        assertEquals(60, Config.DEFAULT_RETENTION.get());
        assertEquals(600, Config.DEFAULT_DELAY.get());
        assertTrue(Files.readString(server(h.worldDir)).contains("supplyDelaySeconds = 600"));
        assertEquals(30, RulesStore.get().trails.retentionMinutes, "an existing world keeps its rules");
        // A second world gets the same edited file but no rules.json, so its rules are seeded from
        // the config, while the first world kept its retention of 30.
        Path world = Files.createTempDirectory("rkd-cfg");
        Files.createDirectories(server(world).getParent());
        Files.writeString(server(world), edited);
        Hosts.restart(world);
        Rules r = RulesStore.get();
        assertEquals(60, r.trails.retentionMinutes);
        assertEquals(600, r.supply.delaySeconds);
        assertEquals(Rules.CaveMode.FULL, r.cave.mode);
        assertFalse(r.courier.enabled);
        assertTrue(Files.readString(world.resolve("rkdcommander/rules.json")).contains("\"retentionMinutes\": 60"));
        assertEquals(600, ClientState.perms.m_128451_("delay"));
    }

    @Test
    void lowAndUnreadableValuesAreClampedOrDefaultedOnBothSides() throws IOException {
        ExampleHost h = Hosts.fresh();
        edit(server(h.worldDir), "permissionLevel = 2", "permissionLevel = -3", "trailRetentionMinutes = 30",
                "trailRetentionMinutes = 1", "supplyDelaySeconds = 5", "supplyDelaySeconds = soon");
        // Only the server file is reloaded here. Level -3 is clamped to 0, retention 1 is raised
        // to 5, and the unreadable "soon" falls back to 5.
        PeldedorConfig.loadServer(h.worldDir);
        assertEquals(0, Config.ADMIN_LEVEL.get());
        Rules d = Rules.defaults();
        assertEquals(5, d.trails.retentionMinutes);
        assertEquals(5, d.supply.delaySeconds);
        PeldedorConfig cfg = PeldedorConfig.registered().stream()
                .filter(c -> c.modId().equals(Commander.MOD_ID)).findFirst().orElseThrow();
        // The client file sits in the game folder, which outlives world restarts, so its original
        // text is written back in finally.
        Path game = cfg.clientFolder(), client = cfg.clientFile(game);
        String before = Files.readString(client);
        try {
            // A width of 0 is below range: after the reload the value is 1, and the file is
            // rewritten with 1.
            edit(client, "trailWidth = 2", "trailWidth = 0");
            cfg.loadClientFrom(game);
            assertEquals(1, Config.TRAIL_WIDTH.get());
            assertTrue(Files.readString(client).contains("trailWidth = 1"));
        } finally {
            Files.writeString(client, before);
            cfg.loadClientFrom(game);
        }
    }
}
