/*
 * Tests the map's section stream and its cave rules. With the Map tab open, sections around the
 * player reach RemoteWorld filtered by exploration, block changes are resent, and SectionMeshes
 * builds and draws meshes. Underground sections appear only once explored, and the FULL and OFF
 * cave modes and the x-ray meshes follow the rules. Rules change only through the admin.rules
 * packet, as from an admin client. Full cave access goes to nobody for the whole class; after each
 * test the screen is closed, the player returned near the origin and the mode reset, and the
 * original cave rules come back at the end.
 */
package de.peldedor.commander.client.map;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.VertexBuffer;
import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.*;
import de.peldedor.commander.client.screen.CommanderScreen;
import de.peldedor.commander.explore.Exploration;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.rules.*;
import de.peldedor.commander.server.ServerNet;
import example.ExampleHost;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.*;
import org.junit.jupiter.api.*;

/** Jobs 4 (map sections stream, filter, resend, mesh, draw) and 5 (exploration, cave and cut modes, x-ray). */
class MapStreamTest {
    static ExampleHost h;
    /**
     * Holds the cave rules found at start, so they can be restored after all tests.
     */
    static Rules.Cave cave;
    /**
     * The client-side copy of streamed sections that the asserts read.
     */
    final RemoteWorld w = RemoteWorld.get();

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
        cave = RulesStore.get().cave;
        // With no full access for anyone, not even operators, what the player sees underground
        // depends on the cave mode alone.
        rules(r -> r.cave.fullAccess = new Access(Access.Who.NOBODY));
        rules(r -> r.cave.fullAccess.opsAlways = false);
    }

    @AfterAll
    static void restore() {
        rules(r -> r.cave = cave);
    }

    @AfterEach
    void close() {
        h.client.m_91152_(null);
        h.player.teleportTo(h.level, 0.5, h.level.terrainHeight(0, 0) + 1, 0.5);
        rules(r -> r.cave.mode = Rules.CaveMode.EXPLORED_ONLY);
    }

    /**
     * Edits a copy, sends it gzipped as an admin client would, and ticks so the server applies it
     * and the synced permissions return.
     */
    static void rules(Consumer<Rules> edit) {
        Rules r = RulesStore.get().copy();
        edit.accept(r);
        CompoundTag t = new CompoundTag();
        t.m_128382_("json", ServerNet.gzip(r.toJson()));
        Net.toServer("admin.rules", t);
        h.tick(3);
    }

    Block at(int x, int y, int z) {
        return w.state(x, y, z).m_60734_();
    }

    static String text() {
        return String.join("\n", h.screenText());
    }

    /**
     * use opens the commander screen through the held tablet, and the Map tab is then set
     * directly.
     */
    static void open() {
        h.input("use");
        ((CommanderScreen) h.client.f_91080_).setTab(CommanderScreen.Tab.MAP);
    }

    /**
     * Frames are drawn through screenText; the sleep spaces them out while meshes are being built.
     */
    static void draw() throws InterruptedException {
        h.screenText();
        Thread.sleep(10);
    }

    @Test
    void sectionsAroundTheFocusArriveFilteredResentMeshedAndDrawn() throws InterruptedException {
        // Diamond ore placed deep in unexplored rock must reach the client as plain stone.
        h.level.setBlock(new BlockPos(5, 50, 5), Blocks.DIAMOND_ORE.m_49966_());
        open();
        h.tick(40);
        int top = h.level.terrainHeight(3, 3);
        assertNotNull(w.section(SectionPos.m_123209_(0, top >> 4, 0)));
        // An unexplored underground section away from the surface is not sent at all.
        assertNull(w.section(SectionPos.m_123209_(2, 1, 2)));
        assertEquals(Blocks.GRASS_BLOCK, at(3, top, 3));
        assertEquals(Blocks.STONE, at(5, 50, 5));
        BlockPos g = new BlockPos(3, top, 3);
        // Breaking a block and then placing one must each be resent within ten ticks.
        h.player.breakBlock(g);
        h.tick(10);
        assertTrue(w.state(3, top, 3).m_60795_());
        h.player.placeBlock(g, Blocks.COBBLESTONE.m_49966_());
        h.tick(10);
        assertEquals(Blocks.COBBLESTONE, at(3, top, 3));
        SectionMeshes m = SectionMeshes.get();
        // Draws up to 100 frames until more than 20 meshes exist and the mesher is idle, then one
        // more so they count as drawn.
        for (int i = 0; i < 100 && !(m.count() > 20 && m.idle()); i++) draw();
        draw();
        assertTrue(m.count() > 20 && m.drawn() > 20);
        // The loading notice must be gone once sections are drawn.
        assertFalse(text().contains("Loading map"));
    }

    @Test
    void exploredSectionsShowUndergroundCaveModesAndXray() throws Exception {
        // Key of section y 1, blocks 16 to 31, in chunk (0, 0), which holds the cave dug at y 20.
        long deep = SectionPos.m_123209_(0, 1, 0);
        h.level.setBlock(new BlockPos(1, 20, 0), Blocks.DIAMOND_ORE.m_49966_());
        h.level.setBlock(new BlockPos(4, 20, 4), Blocks.DIAMOND_ORE.m_49966_());
        // A two-block hole at y 20 and 21 forms the cave. The ore at (1, 20, 0) touches it and
        // later shows as ore; the ore at (4, 20, 4) does not and shows as stone.
        h.player.breakBlock(new BlockPos(0, 20, 0));
        h.player.breakBlock(new BlockPos(0, 21, 0));
        open();
        h.tick(20);
        assertNull(w.section(deep));
        // Standing inside the cave explores the section around it.
        h.player.teleportTo(h.level, 0.5, 20, 0.5);
        h.tick(40);
        assertTrue(Exploration.get(h.level).isExplored(h.player.m_20148_(), deep));
        assertEquals(Blocks.DIAMOND_ORE, at(1, 20, 0));
        assertEquals(Blocks.STONE, at(4, 20, 4));

        ((CommanderScreen) h.client.f_91080_).mapPanel().uiTestCut("NONE", 22);
        // With the cut set to none at height 22, C switches to a plane cut. Two PGUP and one PGDN
        // leave the height one higher, at 23.
        h.input("key C");
        assertTrue(text().contains(" Plane"));
        h.input("key PGUP");
        h.input("key PGUP");
        h.input("key PGDN");
        assertTrue(text().contains("Cut height: 23"), text());
        // X turns x-ray on. Its faces are read by reflection from the deep section's mesh, waiting
        // up to 100 frames for the mesh to exist.
        h.input("key X");
        assertTrue(text().contains(" X-ray"));
        VertexBuffer xray = null;
        for (int i = 0; i < 100 && xray == null; i++) {
            draw();
            xray = xrayFaces(deep);
        }
        assertTrue(xray != null && xray.vertexCount() >= 4, "x-ray faces of the filler around the cave");
        h.input("key X");
        assertTrue(text().contains(" Plane"));

        // FULL reveals even the ore that does not touch the cave. OFF drops the deep section from
        // the client, disables the x-ray toggle, and a reopened screen starts with no cut.
        rules(r -> r.cave.mode = Rules.CaveMode.FULL);
        h.tick(30);
        assertEquals(Blocks.DIAMOND_ORE, at(4, 20, 4));
        rules(r -> r.cave.mode = Rules.CaveMode.OFF);
        h.tick(30);
        assertNull(w.section(deep));
        assertEquals("OFF", ClientState.perms.m_128461_("cave"));
        h.input("key X");
        assertFalse(text().contains(" X-ray"));
        h.input("key ESCAPE");
        open();
        assertTrue(text().contains("No cut"));
    }

    @SuppressWarnings("unchecked")
    static VertexBuffer xrayFaces(long key) throws Exception {
        Field f = SectionMeshes.class.getDeclaredField("meshes");
        f.setAccessible(true);
        Object mesh = ((Map<Long, Object>) f.get(SectionMeshes.get())).get(key);
        if (mesh == null) return null;
        Field x = mesh.getClass().getDeclaredField("xray");
        x.setAccessible(true);
        return (VertexBuffer) x.get(mesh);
    }
}
