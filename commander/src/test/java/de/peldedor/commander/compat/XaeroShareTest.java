/*
 * Checks that a client whose hello says it runs Xaero's minimap gets each placed marker back as a
 * xaero-waypoint chat line, while the other party member gets none. ping places one marker at
 * fixed coordinates and returns only the waypoint lines Dev received after it. The test ends by
 * turning the xaeroShare rule off, then restores it and sends a hello with xaero false so the
 * player is no longer counted as a Xaero user.
 */
package de.peldedor.commander.compat;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.server.ServerNet;

import example.ExampleHost;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

/** Job 24: a client with Xaero's minimap says so in its hello and then gets markers as waypoint chat lines. */
class XaeroShareTest {
    ExampleHost host;

    List<String> ping(String label) {
        // Message counts before the ping, so only messages that arrive afterwards are examined.
        int a = host.player.receivedMessages.size(), b = host.other.receivedMessages.size();
        CompoundTag t = new CompoundTag();
        t.m_128359_("dim", "minecraft:overworld");
        t.m_128347_("x", -3.7);
        t.m_128347_("y", 70);
        t.m_128347_("z", 5.2);
        t.m_128359_("label", label);
        Net.toServer("marker.place", t);
        host.tick(2);
        // Alex sent no Xaero hello, so he must never get a waypoint line.
        assertFalse(host.other.receivedMessages.subList(b, host.other.receivedMessages.size()).stream()
                .anyMatch(c -> c.getString().startsWith("xaero-waypoint:")));
        return host.player.receivedMessages.subList(a, host.player.receivedMessages.size()).stream()
                .map(c -> c.getString()).filter(s -> s.startsWith("xaero-waypoint:")).toList();
    }

    @Test
    void xaeroUsersGetWaypointLines() {
        // Registers the mod if it is absent, so the fresh host's hello carries the Xaero flag.
        if (!ModList.get().isLoaded("xaerominimap")) ModList.get().addMod("xaerominimap", null);
        host = Hosts.fresh(); // the login hello now carries xaero:1b
        try {
            CompoundTag inv = new CompoundTag();
            inv.m_128359_("name", "Alex");
            Net.toServer("party.invite", inv);
            host.tick(2);
            ServerNet.handle(host.other, "party.accept", new CompoundTag());
            assertTrue(Xaero.uses(host.player.m_20148_()));
            // The colon in the label becomes ^col^, and the coordinates are rounded down: -3.7
            // gives -4 and 5.2 gives 5.
            assertEquals(List.of("xaero-waypoint:Camp^col^ north:G:-4:70:5:10:false:0:Internal-overworld-waypoints"),
                    ping("Camp: north"));
            // An empty label is sent as "Go here".
            assertEquals(List.of("xaero-waypoint:Go here:G:-4:70:5:10:false:0:Internal-overworld-waypoints"), ping(""));
            RulesStore.get().markers.xaeroShare = false;
            // With xaeroShare off, placing a marker sends no waypoint line.
            assertEquals(List.of(), ping("off"));
        } finally {
            RulesStore.get().markers.xaeroShare = true;
            CompoundTag off = new CompoundTag();
            off.m_128379_("xaero", false);
            Net.toServer("hello", off);
            host.tick(2);
        }
    }
}
