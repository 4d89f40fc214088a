/*
 * Tests the commander screen on a shared host and fresh world. Opening it by tablet or key starts
 * a server view session, and closing ends it. A denied player gets no screen, and a non-admin gets
 * no Admin tab. The map camera follows the player or moves freely through chips, TAB, drags, keys
 * and scroll. Hostile mobs near the player are listed with a danger count. After each test the
 * screen is closed, and two ticks let the server end the session.
 */
package de.peldedor.commander.client.screen;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.server.*;
import example.ExampleHost;
import java.util.*;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.*;

/** Jobs 3 (open/close, tabs, denial), 6 (follow / free camera) and 8 (mobs, danger count). */
class CommanderViewTest {
    static ExampleHost h;
    static UUID me;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
        me = h.player.m_20148_();
    }

    @AfterEach
    void close() {
        h.client.m_91152_(null);
        h.tick(2);
    }

    static String text() {
        return String.join("\n", h.screenText());
    }

    /**
     * Opens with the tablet and selects Map directly, because the tab used last is kept across
     * screens.
     */
    static CommanderScreen open() {
        h.input("use");
        CommanderScreen cs = (CommanderScreen) h.client.f_91080_;
        cs.setTab(CommanderScreen.Tab.MAP);
        return cs;
    }

    @Test
    void tabletAndKeyOpenTheViewAndClosingEndsTheSession() {
        assertNotNull(open());
        // The server session opens a tick or two after the screen does.
        h.tick(2);
        assertTrue(ViewSessions.isOpen(me));
        for (String tab : new String[]{" Map", " Supply", " Party", " Admin"}) assertTrue(text().contains(tab), tab);
        click("Party");
        assertTrue(text().contains("You are not in a party."), text());
        click("Map");
        h.input("key ESCAPE");
        assertNull(h.client.f_91080_);
        h.tick(2);
        assertFalse(ViewSessions.isOpen(me));
        // The open key must reopen the view and the session, as the tablet does.
        h.input("key open");
        h.tick(2);
        assertInstanceOf(CommanderScreen.class, h.client.f_91080_);
        assertTrue(ViewSessions.isOpen(me));
    }

    @Test
    void deniedPlayerGetsNoScreenAndNonAdminNoAdminTab() {
        // before is the live rules object, kept for restoring. The copy denies the view to
        // everyone, operators included.
        Rules before = RulesStore.get(), r = before.copy();
        r.view.access = new Access(Access.Who.NOBODY);
        r.view.access.opsAlways = false;
        RulesStore.setTransient(r);
        // Drains old messages, so only the denial message is looked for.
        h.newMessages();
        String denied = "actionbar: You may not open the commander view.";
        try {
            h.input("key open");
            h.tick(3);
            assertNull(h.client.f_91080_);
            assertFalse(ViewSessions.isOpen(me));
            assertTrue(h.newMessages().contains(denied));
            // After the perms are resent to the client, using the tablet is refused as well, with
            // the same message.
            Sync.perms(h.player);
            h.tick(2);
            h.input("use");
            assertNull(h.client.f_91080_);
            assertTrue(h.newMessages().contains(denied));
            RulesStore.setTransient(before);
            // With the view allowed again, operator level 0 and no singleplayer owner make this
            // player a non-admin.
            h.server.setOperator(me, 0);
            h.server.setSingleplayerOwner(null);
            Sync.perms(h.player);
            h.tick(2);
            h.input("use");
            CommanderScreen cs = assertInstanceOf(CommanderScreen.class, h.client.f_91080_);
            assertFalse(text().contains(" Admin"));
            // Asking for the Admin tab without the rights leaves the Map tab selected.
            cs.setTab(CommanderScreen.Tab.ADMIN);
            assertEquals(CommanderScreen.Tab.MAP, cs.tab());
        } finally {
            // Restores the rules, level 4 and ownership even when an assert fails, since later
            // tests share this host.
            RulesStore.setTransient(before);
            h.server.setOperator(me, 4);
            h.server.setSingleplayerOwner(ExampleHost.LOCAL);
            Sync.perms(h.player);
            h.tick(2);
        }
    }

    /**
     * True if any section sent to this player lies within one chunk column of (x, z). The floor
     * and the shift turn block coordinates into chunk coordinates; for example, x -0.5 floors to
     * -1 and shifts to chunk -1.
     */
    static boolean sentNear(double x, double z) {
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        return ViewSessions.sentStates(me).keySet().stream().anyMatch(k ->
                Math.abs(SectionPos.m_123213_(k) - cx) <= 1 && Math.abs(SectionPos.m_123230_(k) - cz) <= 1);
    }

    @Test
    void followChipsTabDragKeysAndScrollMoveTheFocus() throws InterruptedException {
        h.level.generateArea(14, 0, 3);
        MapPanel map = open().mapPanel();
        h.tick(40);
        assertEquals(me, map.follow);
        click("Free");
        assertNull(map.follow);
        // Drags left by 250 px, up to six times, until the centre passes x 200. Dragging the map
        // left moves the camera toward larger x.
        for (int i = 0; i < 6 && MapPanel.VIEW.centerX < 200; i++) h.input("drag 400 150 150 150");
        double x = MapPanel.VIEW.centerX, z = MapPanel.VIEW.centerZ;
        assertTrue(x > 150, "x " + x);
        h.tick(30);
        // Sections must be streamed around the free camera, not around the player.
        assertTrue(sentNear(x, z), "sections around the free camera");
        // TAB toggles between following the player and the free camera.
        h.input("key TAB");
        assertEquals(me, map.follow);
        h.input("key TAB");
        assertNull(map.follow);
        click("Dev");
        assertEquals(me, map.follow);
        float zoom = MapPanel.VIEW.zoom;
        h.input("scroll 300 150 2");
        assertTrue(MapPanel.VIEW.zoom > zoom);
        x = MapPanel.VIEW.centerX;
        // Holding key 68 over four spaced frames pans the camera, which also ends follow mode.
        h.client.keyDown(68);
        for (int i = 0; i < 4; i++) {
            Thread.sleep(30);
            h.client.render();
        }
        h.client.keyUp(68);
        assertNull(map.follow);
        assertNotEquals(x, MapPanel.VIEW.centerX, 0.5);
        // The compass N label's x is taken before the drag that turns the map.
        int north = compassNorthX();
        h.client.mouseDrag(150, 150, 300, 150, 1); // a right drag turns map north to the right
        assertTrue(compassNorthX() > north + 10, text());
    }

    /**
     * Finds the text "N" drawn at "x,y" and returns its x, the part before the comma.
     */
    static int compassNorthX() {
        return h.screenText().stream().filter(s -> s.matches("\\d+,\\d+ N"))
                .mapToInt(s -> Integer.parseInt(s.split(",")[0])).findFirst().orElseThrow();
    }

    @Test
    void mobsNearThePartyAreListedAndDangerShown() {
        // Reuses zombies already in the world, moving two of them 25 blocks east and 25 blocks
        // north of the player.
        List<Entity> zs = h.level.entities().stream().filter(e -> e instanceof Zombie).toList();
        int px = (int) h.player.m_20185_(), pz = (int) h.player.m_20189_();
        zs.get(0).m_6034_(px + 25, h.level.terrainHeight(px + 25, pz), pz);
        zs.get(1).m_6034_(px, h.level.terrainHeight(px, pz - 25), pz - 25);
        open();
        h.tick(20);
        assertEquals(2, ClientState.mobs.size());
        assertEquals("minecraft:zombie", ClientState.mobs.get(1).type());
        // At 25 blocks they are listed but do not count as danger.
        assertFalse(text().contains("Danger:"), text());
        // One zombie is moved 3 blocks away, where it counts as danger; the other, 70 blocks away,
        // drops off the list.
        zs.get(0).m_6034_(px + 3, h.player.m_20186_(), pz);
        zs.get(1).m_6034_(px + 70, h.level.terrainHeight(px + 70, pz), pz);
        h.tick(20);
        assertEquals(1, ClientState.mobs.size());
        assertTrue(text().contains("Danger: 1 hostile mobs near your body"), text());
    }
}
