/*
 * Checks TrailStore's sampling and pruning rules on a bare store, and on a fresh host that ore
 * breaks and deaths become events only when the trails rules allow them.
 */
package de.peldedor.commander.trail;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.rules.RulesStore;

import example.ExampleHost;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Rules behind job 7: when samples are recorded, what prune drops, and which deaths and breaks become events. */
class TrailStoreTest {
    static final String OW = "minecraft:overworld";

    @Test
    void recordAndPrune() {
        TrailStore s = new TrailStore();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        assertTrue(s.record(a, 100, OW, 0, 64, 0));
        assertFalse(s.record(a, 100, OW, 5, 64, 0)); // same tick
        assertFalse(s.record(a, 150, OW, 0.3, 64, 0)); // too little movement, no keep-alive yet
        // Moving 0.35 from the kept sample at x 0 is enough, where 0.3 was not; the next line
        // shows a change of dimension is kept without any movement.
        assertTrue(s.record(a, 160, OW, 0.35, 64, 0));
        assertTrue(s.record(a, 170, "minecraft:the_nether", 0.35, 64, 0));
        // Keep-alives come 100 ticks after the last kept sample at 170, so 269 is still refused.
        assertFalse(s.record(a, 269, "minecraft:the_nether", 0.35, 64, 0));
        assertTrue(s.record(a, 270, "minecraft:the_nether", 0.35, 64, 0)); // keep-alive
        s.event(a, 165, TrailStore.EventKind.ORE, OW, 1, 2, 3, "x");
        s.record(b, 100, OW, 0, 64, 0);
        assertEquals(2, s.since(a, 160).size());

        s.setDirty(false);
        // Cutoff is 1000 minus 800: only the 270 sample survives, the event at 165 goes, and b,
        // whose one sample is at 100, is removed entirely.
        s.prune(1000, 800); // keeps t >= 200
        assertTrue(s.isDirty());
        assertFalse(s.has(b));
        assertEquals(1, s.trail(a).samples.size());
        assertEquals(270, s.trail(a).samples.peekFirst().t());
        assertTrue(s.trail(a).events.isEmpty());
        s.setDirty(false);
        s.prune(1070, 800); // 270 is exactly at the edge: kept, nothing changed
        assertFalse(s.isDirty());
        assertTrue(s.has(a));
        // One tick later the cutoff passes 270, the last sample goes and a with it.
        s.prune(1071, 800);
        assertFalse(s.has(a));
    }

    @Test
    void deathAndOreEventsFollowTheRules() {
        ExampleHost h = Hosts.fresh();
        TrailStore s = TrailStore.get(h.server);
        UUID id = h.player.m_20148_();
        BlockPos pos = new BlockPos(3, h.level.terrainHeight(3, -3) - 1, -3);
        // Breaking a non-ore block must leave no event.
        h.player.breakBlock(pos); // not an ore
        RulesStore.get().trails.recordOres = false;
        RulesStore.get().trails.recordDeaths = false;
        try {
            h.level.setBlock(pos, Blocks.IRON_ORE.m_49966_());
            h.player.breakBlock(pos);
            // With both flags off neither the ore break nor the fatal fall may be recorded.
            h.player.m_6469_(DamageSource.fall(), 100);
            assertTrue(s.eventsSince(id, Long.MIN_VALUE).isEmpty());
        } finally {
            RulesStore.get().trails.recordOres = true;
            RulesStore.get().trails.recordDeaths = true;
        }
        h.level.setBlock(pos, Blocks.IRON_ORE.m_49966_());
        h.player.breakBlock(pos);
        h.player.m_6469_(DamageSource.fall(), 100);
        var ev = s.eventsSince(id, Long.MIN_VALUE);
        assertEquals(2, ev.size());
        assertEquals("minecraft:iron_ore", ev.get(0).detail());
        // The ore event's y is the block's y plus 0.5, and the death follows it.
        assertEquals(pos.m_123342_() + 0.5f, ev.get(0).y());
        assertEquals(TrailStore.EventKind.DEATH, ev.get(1).kind());
    }
}
