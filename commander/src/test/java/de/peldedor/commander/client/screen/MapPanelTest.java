/*
 * Tests the map tab while Dev, the main player, leads a party that Alex, the second player, has
 * joined. It covers trails with death and ore events and the timeline scrubber, ping markers with
 * chat announcements and expiry, routes ended by Enter or right click, erasing by owner and
 * leader, and saving and loading marker presets. Setup invites Alex by name through a client
 * packet, has Alex accept on the server, opens the screen and ticks so the map loads. Alex has no
 * client, so what reaches Alex is read from Hosts.unsent and Alex's received messages, while Dev's
 * view is read from ClientState.
 */
package de.peldedor.commander.client.screen;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.marker.Markers;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.net.TrailMsg;
import de.peldedor.commander.server.ServerEvents;
import de.peldedor.commander.server.ServerNet;
import de.peldedor.commander.trail.TrailStore;
import de.peldedor.core.client.preset.PresetLibraryScreen;

import example.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 7, 9-12 on the map tab (Alex in Dev's party): trails and timeline, pings, routes, erasing, marker presets. */
class MapPanelTest {
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = Hosts.fresh();
        CompoundTag inv = new CompoundTag();
        inv.m_128359_("name", "Alex");
        Net.toServer("party.invite", inv);
        host.tick(2);
        // Alex has no client, so the accept goes straight to the server handler.
        ServerNet.handle(host.other, "party.accept", new CompoundTag());
        host.input("use");
        click("Map"); // the tab last used is kept across screens
        host.tick(40);
    }

    @AfterAll
    static void end() {
        host.client.m_91152_(null);
    }

    /**
     * Turns a world point at terrain height into screen coordinates and clicks there. button is
     * empty for a left click or " right" for a right click.
     */
    static void clickWorld(double x, double z, String button) {
        Vec2 p = MapPanel.VIEW.screen(x, host.level.terrainHeight((int) Math.floor(x), (int) Math.floor(z)), z);
        host.input("click " + p.f_82470_ + " " + p.f_82471_ + button);
    }

    /**
     * Waits 21 ticks for markers to sync, then returns the client marker whose x floors to ix and
     * whose z is within 1.5 of iz, or null if there is none.
     */
    static Marker mine(int ix, int iz) {
        host.tick(21);
        for (Marker m : ClientState.markers) if ((int) Math.floor(m.x) == ix && Math.abs(m.z - iz) < 1.5) return m;
        return null;
    }

    /**
     * Reads the playback head from text shaped like "x,y -N min" and returns N. It fails with the
     * whole screen text if no such text is drawn.
     */
    static int head() {
        for (String s : host.screenText())
            if (s.matches("\\d+,\\d+ -\\d+ min")) return Integer.parseInt(s.replaceAll(".* -(\\d+) min", "$1"));
        return fail(text());
    }

    static String text() {
        return String.join("\n", host.screenText());
    }

    @Test
    void trailsEventsAndTimeline() throws InterruptedException {
        // Standing at (3.5, 3.5) for 20 ticks gives a trail sample there. The 100 damage then
        // kills Dev on that spot, giving a death event at x 3.5.
        host.player.teleportTo(host.level, 3.5, host.level.terrainHeight(3, 3), 3.5);
        host.tick(20);
        host.player.m_6469_(DamageSource.generic(), 100);
        // Coal ore is set one block below the surface at (8, -6) and mined, giving an ore event at
        // the block centre, x 8.5.
        BlockPos ore = new BlockPos(8, host.level.terrainHeight(8, -6) - 1, -6);
        host.level.setBlock(ore, Blocks.COAL_ORE.m_49966_());
        host.player.breakBlock(ore);
        host.tick(30);

        ClientState.Trail t = ClientState.trails.get(host.player.m_20148_());
        assertTrue(t.samples.stream().anyMatch(s -> s.x() == 3.5f && s.z() == 3.5f));
        assertTrue(t.events.stream().anyMatch(e -> e.kind() == 0 && e.detail().equals("Dev died") && e.x() == 3.5f));
        assertTrue(t.events.stream().anyMatch(e -> e.kind() == 1 && e.detail().equals("minecraft:coal_ore") && e.x() == 8.5f));

        // Hovering the ore's centre shows the event tip and the "Dev ★" label.
        Vec2 p = MapPanel.VIEW.screen(8.5, ore.m_123342_() + 0.5, -5.5);
        host.client.moveMouse(p.f_82470_, p.f_82471_);
        assertTrue(text().contains("Mined Coal Ore"));
        assertTrue(text().contains("Dev \u2605"));
        // scrub to the middle of the bar: 15 minutes back, before the world began
        int[] bar = {MapPanel.VIEW.x + 58, MapPanel.VIEW.width - 104};
        // The bar starts at VIEW.x + 58 and is VIEW.width - 104 wide. Clicking 2 px inside plus
        // half the inner width, 20 px above the bottom, hits its middle.
        host.input("click " + (bar[0] + 2 + (bar[1] - 4) / 2) + " " + (host.client.m_91268_().getGuiScaledHeight() - 20));
        host.client.moveMouse(p.f_82470_, p.f_82471_);
        String past = text();
        assertTrue(past.contains("Showing the past: 15 min ago") && past.contains("-15 min"));
        // That far back, before the world began, neither the ore event nor the player is shown.
        assertFalse(past.contains("Mined Coal Ore") || past.contains("Dev \u2605"));
        // Live returns the timeline to the present, and the event tip shows again.
        click("Live");
        host.client.moveMouse(p.f_82470_, p.f_82471_);
        assertTrue(text().contains("Mined Coal Ore") && text().contains(" now"));
        // speed 8x -> 32x -> 120x, then play from the oldest retained tick
        click("8\u00d7");
        click("32\u00d7");
        assertTrue(text().contains("120\u00d7"));
        // SPACE starts playback. The head must start at least 29 minutes back, close to the
        // 30-minute default retention, and shrink as time plays at 120×.
        host.input("key SPACE");
        int start = head();
        // Three frames 260 ms apart give playback time to move the head.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(260);
            host.screenText();
        }
        assertTrue(start >= 29 && head() < start, start + " " + text());

        // another viewer gets a member's event once, not again with each later trail update
        CompoundTag view = new CompoundTag();
        view.m_128359_("dim", "minecraft:overworld");
        // Alex opens a view through the server handler, so trail updates for the party are queued
        // for Alex in Hosts.unsent.
        ServerNet.handle(host.other, "view.open", view);
        host.player.teleportTo(host.level, 5.5, host.level.terrainHeight(5, 3) + 1, 3.5);
        host.tick(12); // a fresh sample, so no keep-alive sample follows for 100 ticks
        // The event goes straight into the trail store with the server's current time, tagged
        // "once" so it can be counted.
        TrailStore.get(host.server).event(host.player.m_20148_(), ServerEvents.now(host.server),
                TrailStore.EventKind.ORE, "minecraft:overworld", 5, 60, 3, "once");
        host.tick(40);
        ServerNet.handle(host.other, "view.close", new CompoundTag());
        // Across 40 ticks of updates, exactly one queued TrailMsg may carry the event.
        assertEquals(1, Hosts.unsent.stream().filter(o -> o instanceof TrailMsg m && m.players.stream()
                .anyMatch(pl -> pl.events().stream().anyMatch(e -> e.detail().equals("once")))).count());
    }

    @Test
    void pingMarkerIsStoredSyncedAnnouncedAndExpires() {
        // A click on a tool chip picks the marker type; the next click on the map places it.
        click("Go");
        clickWorld(6.5, 4.5, "");
        click("Loot");
        clickWorld(-7.5, 8.5, "");
        // Markers are matched by floored x, so -7.5 is found as -8.
        Marker go = mine(6, 4), loot = mine(-8, 8);
        assertEquals(MarkerType.GO, go.type);
        assertEquals(MarkerType.LOOT, loot.type);
        // Alex's server view holds Dev's marker, a ping with its id was queued for Alex, and Alex
        // got the chat line, while Dev, the sender, got none.
        assertTrue(Markers.get(host.server).visibleTo(host.other).markers.stream().anyMatch(m -> m.id == go.id));
        assertTrue(Hosts.unsent.stream().anyMatch(o -> o instanceof Net.Msg m && m.kind().equals("ping")
                && m.tag().m_128451_("id") == go.id));
        assertTrue(host.other.receivedMessages.stream().anyMatch(c -> c.getString().startsWith("Dev pinged Go here at 6, ")));
        assertFalse(host.player.receivedMessages.stream().anyMatch(c -> c.getString().startsWith("Dev pinged")));
        // the map tab's hover tip names each marker's own type
        for (Marker m : List.of(go, loot)) {
            Vec2 p = MapPanel.VIEW.screen(m.x, m.y, m.z);
            // The mouse hovers 6 px above the marker's ground point, on the drawn pin.
            host.client.moveMouse(p.f_82470_, p.f_82471_ - 6);
            assertTrue(host.screenText().stream().anyMatch(s -> s.endsWith(m == go ? " Go here" : " Loot")));
        }
        // Game time jumps to the GO marker's expiry tick; after the next sync, neither ping is on
        // the client.
        host.level.setGameTime(go.expires);
        host.tick(21);
        assertTrue(ClientState.markers.stream().noneMatch(m -> m.id == go.id || m.id == loot.id));
    }

    @Test
    void routeByEnterAndRightClick() {
        // Counts the existing routes, so the check holds whatever earlier tests left.
        int before = ClientState.routes.size();
        click("Route");
        clickWorld(0.5, 8.5, "");
        clickWorld(5.5, 12.5, "");
        clickWorld(10.5, 8.5, "");
        // Enter ends the first route after three points. The second route is ended by a right
        // click on its last spot, which adds no third point.
        host.input("key ENTER");
        clickWorld(-4.5, -4.5, "");
        clickWorld(-8.5, -8.5, "");
        clickWorld(-8.5, -8.5, " right");
        host.tick(21);
        assertEquals(before + 2, ClientState.routes.size());
        assertEquals(3, ClientState.routes.get(before).points.size());
        assertEquals(2, ClientState.routes.get(before + 1).points.size());
        // Alex is told in chat that Dev suggested a route.
        assertTrue(host.other.receivedMessages.stream().anyMatch(c -> c.getString().equals("Dev suggested a new route")));
        // Returns to the pointer tool, so later tests start from it.
        click("Pointer");
    }

    @Test
    void eraseOwnAndOthersAsLeaderButNotAsMember() {
        click("Danger");
        clickWorld(2.5, -10.5, "");
        CompoundTag t = new CompoundTag();
        t.m_128405_("type", MarkerType.ORE.ordinal());
        t.m_128359_("dim", "minecraft:overworld");
        t.m_128347_("x", -12.5);
        t.m_128347_("y", host.level.terrainHeight(-13, -2));
        t.m_128347_("z", -1.5);
        // Alex places an ORE marker through the server handler; it is found later at x -12.5
        // floored to -13.
        ServerNet.handle(host.other, "marker.place", t);
        Marker mine = mine(2, -10), alex = mine(-13, -2);
        // Alex, a plain member, may not erase Dev's marker
        t.m_128405_("id", mine.id);
        // Removing Dev's marker as a plain member is refused with the not_yours key, read from the
        // last message queued for Alex.
        ServerNet.handle(host.other, "marker.remove", t);
        assertTrue(Hosts.unsent.get(Hosts.unsent.size() - 1).toString().contains("marker.rkdcommander.error.not_yours"));
        click("Erase");
        // As leader, Dev erases both his own marker and Alex's. For each one, the mouse is moved
        // onto the pin and a frame is drawn before the click in Erase mode.
        for (Marker m : List.of(mine, alex)) {
            Vec2 p = MapPanel.VIEW.screen(m.x, m.y, m.z);
            host.client.moveMouse(p.f_82470_, p.f_82471_ - 6);
            host.screenText();
            host.client.mouseClick(p.f_82470_, p.f_82471_ - 6, 0);
            host.tick(21);
            assertTrue(ClientState.markers.stream().noneMatch(x -> x.id == m.id));
        }
        click("Pointer");
    }

    @Test
    void presetSavesRemovesAndLoadsMarkersBack() {
        click("Regroup");
        clickWorld(12.5, -12.5, "");
        click("Ore");
        clickWorld(-14.5, 12.5, "");
        mine(12, -12);
        // Dev's own markers as sorted "type@x,y,z" strings, so they can be compared after the
        // reload regardless of order.
        List<String> own = ClientState.markers.stream().filter(m -> m.ownerName.equals("Dev"))
                .map(m -> m.type + "@" + m.x + "," + m.y + "," + m.z).sorted().toList();
        // The library lists the saved preset under a name built from the counts of markers and
        // routes, rebuilt here from the same counts.
        String name = own.size() + " markers, " + ClientState.routes.stream().filter(r -> r.ownerName.equals("Dev")).count() + " routes";
        click("Presets");
        assertTrue(host.client.f_91080_ instanceof PresetLibraryScreen);
        click("Save current");
        click("Close");
        CompoundTag all = new CompoundTag();
        // Removing id 0 clears all of Dev's markers, as the next check requires.
        all.m_128405_("id", 0);
        Net.toServer("marker.remove", all);
        host.tick(21);
        assertTrue(ClientState.markers.stream().noneMatch(m -> m.ownerName.equals("Dev")));
        click("Presets");
        // The saved preset is picked by that name and loaded, which must restore the same markers
        // and return to the commander screen.
        click(name);
        click("Load");
        host.tick(21);
        assertEquals(own, ClientState.markers.stream().filter(m -> m.ownerName.equals("Dev"))
                .map(m -> m.type + "@" + m.x + "," + m.y + "," + m.z).sorted().toList());
        assertTrue(host.client.f_91080_ instanceof CommanderScreen);
    }
}
