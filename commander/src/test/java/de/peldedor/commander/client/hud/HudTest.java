/*
 * Drives the HUD with no screen open. The test sends the same packets the client sends to place
 * two markers, a route and an inventory supply drop, and ticks until they come back to the client.
 * It then renders one frame and checks the drawn text, the text colours and the vertex count.
 * Removing the route and rendering again must draw at least 40 fewer vertices, which shows that
 * the ribbon was drawn.
 */
package de.peldedor.commander.client.hud;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferUploader;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.net.Net;

import example.ExampleHost;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 13: the HUD (no screen open) shows pins, the nearest-markers list, own deliveries and the route ribbon. */
class HudTest {
    ExampleHost host;

    /**
     * Renders one frame and returns the text recorded for that frame.
     */
    List<GuiGraphics.DrawnText> frame() {
        host.client.render();
        return host.client.drawnText();
    }

    /**
     * The y value is the terrain height of the column, so the marker sits on the ground.
     */
    void place(MarkerType type, double x, double z) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("type", type.ordinal());
        t.m_128359_("dim", "minecraft:overworld");
        t.m_128347_("x", x);
        t.m_128347_("y", host.level.terrainHeight((int) x, (int) z));
        t.m_128347_("z", z);
        Net.toServer("marker.place", t);
    }

    @Test
    void hudShowsPinsListDeliveriesAndRoutes() {
        host = Hosts.fresh();
        place(MarkerType.GO, 2.5, 12.5);
        place(MarkerType.LOOT, -3.5, 20.5);
        CompoundTag r = new CompoundTag();
        r.m_128359_("dim", "minecraft:overworld");
        // Route points are floats sent as their int bits, three per point as x, y, z. Both points
        // share the terrain height at (0, 4).
        int y = Float.floatToIntBits(host.level.terrainHeight(0, 4));
        r.m_128365_("points", new IntArrayTag(new int[]{Float.floatToIntBits(0.5f), y, Float.floatToIntBits(4.5f),
                Float.floatToIntBits(0.5f), y, Float.floatToIntBits(14.5f)}));
        r.m_128405_("color", 0xFF0000);
        Net.toServer("route.place", r);
        CompoundTag line = new CompoundTag();
        line.m_128405_("slot", 2);
        line.m_128365_("key", new ItemStack(Items.BREAD).m_41739_(new CompoundTag()));
        line.m_128405_("count", 4);
        line.m_128359_("entry", "");
        ListTag lines = new ListTag();
        lines.add(line);
        CompoundTag s = new CompoundTag();
        s.m_128362_("recipient", host.player.m_20148_());
        s.m_128359_("source", "INVENTORY");
        s.m_128359_("method", "DROP");
        s.m_128365_("lines", lines);
        Net.toServer("supply.request", s);
        // Ticking lets the markers, route and delivery reach the client before the frame is drawn.
        host.tick(110);
        assertNull(host.client.f_91080_);

        // drawnVertices is a running total, so the vertices of one frame are the difference across
        // it.
        long v0 = BufferUploader.drawnVertices();
        List<GuiGraphics.DrawnText> f = frame();
        long withRoute = BufferUploader.drawnVertices() - v0;
        List<String> text = f.stream().map(GuiGraphics.DrawnText::text).toList();
        assertTrue(text.contains("Pings"));
        // Each label is drawn in its marker's pin colour with full alpha added in the top byte.
        assertTrue(f.stream().anyMatch(d -> d.text().equals("Go here") && d.color() == (0xFF000000 | MarkerType.GO.color)));
        assertTrue(f.stream().anyMatch(d -> d.text().equals("Loot") && d.color() == (0xFF000000 | MarkerType.LOOT.color)));
        assertTrue(text.contains("12 m \u2191"));
        assertTrue(text.contains("Supplies falling"));

        CompoundTag rm = new CompoundTag();
        // The route is removed with the same marker.remove message as markers, by its id.
        rm.m_128405_("id", ClientState.routes.get(0).id);
        Net.toServer("marker.remove", rm);
        // Waits for the removal to reach the client before the second frame is measured.
        host.tick(21);
        v0 = BufferUploader.drawnVertices();
        frame();
        assertTrue(withRoute - (BufferUploader.drawnVertices() - v0) >= 40); // two passes of strip + dashes
    }
}
