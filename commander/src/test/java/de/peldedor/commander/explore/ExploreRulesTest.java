/*
 * Tests the rules behind cave exploration: encoding a section's block states, filtering what a
 * section shows in each visibility state, choosing that state, and recording explored sections per
 * player. start generates an area and fills the blocks x and z 59 to 63 with stone up to y 70 and
 * air above it, giving a known surface for later tests. k packs section coordinates into the long
 * keys that SectionCodec, Visibility and Exploration all take.
 */
package de.peldedor.commander.explore;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.rules.Rules.CaveMode;
import de.peldedor.commander.explore.Visibility.State;
import io.netty.buffer.Unpooled;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.*;

/** Rules under jobs 4/5: SectionCodec, Visibility, Exploration. */
class ExploreRulesTest {
    static ServerLevel l;
    static final BlockState ORE = Blocks.DIAMOND_ORE.m_49966_(), STONE = Blocks.STONE.m_49966_(), AIR = Blocks.f_50016_.m_49966_();

    @BeforeAll
    static void start() {
        l = Hosts.fresh().level;
        l.generateArea(3, 3, 1);
        for (int x = 59; x <= 63; x++)
            for (int z = 59; z <= 63; z++)
                for (int y = 60; y <= 80; y++) set(x, y, z, y <= 70 ? STONE : AIR);
    }

    static long k(int x, int y, int z) {
        return SectionPos.m_123209_(x, y, z);
    }

    static void set(int x, int y, int z, BlockState s) {
        l.setBlock(new BlockPos(x, y, z), s);
    }

    /**
     * Writes and reads back one section; requiring zero readable bytes proves the reader takes
     * exactly what the writer wrote.
     */
    static void roundTrip(BlockState[] states) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        SectionCodec.write(buf, new SectionCodec.Filtered(states, "minecraft:desert"));
        SectionCodec.Filtered back = SectionCodec.read(buf);
        assertEquals(0, buf.readableBytes());
        assertEquals("minecraft:desert", back.biome());
        assertArrayEquals(states, back.states());
    }

    @Test
    void codecRoundTripsEveryPaletteSizeAndHashes() {
        // 4096 is 16 × 16 × 16, one section's states.
        BlockState[] s = new BlockState[4096];
        Arrays.fill(s, STONE);
        roundTrip(s);
        int h = SectionCodec.hash(new SectionCodec.Filtered(s.clone(), "x"));
        s[531] = ORE;
        roundTrip(s);
        assertNotEquals(h, SectionCodec.hash(new SectionCodec.Filtered(s, "x")));
        // A non-null section hashes to an odd value, while null hashes to 0.
        assertEquals(1, h & 1);
        assertEquals(0, SectionCodec.hash(null));
        List<BlockState> extra = new ArrayList<>();
        while (extra.size() < 300) extra.add(new Block(Block.Properties.of()).m_49966_());
        // Cycles 256 and then 300 distinct fresh states through the section, covering palettes at
        // 256 entries and past it.
        for (int n : new int[]{256, 300}) {
            for (int i = 0; i < 4096; i++) s[i] = extra.get(i % n);
            roundTrip(s);
        }
    }

    @Test
    void filterKeepsWhatEachStateShowsAndFillsTheRest() {
        set(50, 20, 50, AIR);
        set(51, 20, 50, ORE);
        set(53, 20, 50, ORE);
        set(54, 20, 50, Blocks.GRAVEL.m_49966_());
        set(50, -20, 50, ORE);
        set(61, 70, 61, ORE);
        set(61, 69, 61, ORE);
        set(62, 69, 61, ORE);
        set(63, 70, 61, AIR);
        set(63, 69, 61, AIR);
        // Section (3,1,3) covers blocks x and z 48 to 63 and y 16 to 31.
        long cave = k(3, 1, 3);
        assertNull(SectionCodec.filter(l, cave, State.HIDDEN));
        // Even FULL yields null for section y 12, blocks 192 to 207.
        assertNull(SectionCodec.filter(l, k(3, 12, 3), State.FULL));
        BlockState[] ex = SectionCodec.filter(l, cave, State.EXPLORED).states();
        BlockState[] su = SectionCodec.filter(l, cave, State.SURFACE).states();
        // Index is y<<8 | z<<4 | x in local coordinates; this picks local y 4 and z 2, that is
        // block y 20 and z 50, so at|3 is x 51 and at|5 is x 53.
        int at = (4 << 8) | (2 << 4);
        // EXPLORED keeps the ore at x 51 beside the air at x 50, but shows the ore at x 53, which
        // touches no set air, as stone.
        assertEquals(ORE, ex[at | 3]);
        assertEquals(STONE, ex[at | 5]);
        assertEquals(ORE, SectionCodec.filter(l, cave, State.FULL).states()[at | 5]);
        // SURFACE shows even the ore next to air as stone, but keeps the gravel at x 54.
        assertEquals(STONE, su[at | 3]);
        assertEquals(Blocks.GRAVEL, su[at | 6].m_60734_());
        // Section y -2 local y 12 is block y -20, so at that depth the ore at 50,-20,50 is filled
        // with deepslate, not stone.
        assertEquals(Blocks.DEEPSLATE, SectionCodec.filter(l, k(3, -2, 3),
                State.SURFACE).states()[(12 << 8) | (2 << 4) | 2].m_60734_());
        // Section y 4 spans 64 to 79, so local 6 and 5 are y 70 and 69; column (13,13) is block x
        // 61, z 61.
        BlockState[] top = SectionCodec.filter(l, k(3, 4, 3), State.SURFACE).states();
        int col = (13 << 4) | 13;
        assertEquals(ORE, top[(6 << 8) | col]);
        assertEquals(STONE, top[(5 << 8) | col]);
        // The ore at 62,69,61 stays, since the air at 63,69,61 beside it exposes it.
        assertEquals(ORE, top[(5 << 8) | col + 1]);
    }

    @Test
    void visibilityStatesFollowModeExplorationAndSurface() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        long key = k(3, 1, 3), s3 = k(3, 3, 3);
        int[] surf = {64, 70};
        // With null surface values even FULL mode hides the section.
        assertEquals(State.HIDDEN, Visibility.state(l, key, Set.of(a), CaveMode.FULL, null));
        assertEquals(State.FULL, Visibility.state(l, key, Set.of(a), CaveMode.FULL, surf));
        assertEquals(State.HIDDEN, Visibility.state(l, key, Set.of(a), CaveMode.EXPLORED_ONLY, surf));
        // Radius 4 around 56,24,56 lies inside section (3,1,3).
        Exploration.get(l).mark(a, 56, 24, 56, 4);
        // One explorer among the listed players is enough for EXPLORED.
        assertEquals(State.EXPLORED, Visibility.state(l, key, List.of(b, a), CaveMode.EXPLORED_ONLY, surf));
        assertEquals(State.HIDDEN, Visibility.state(l, key, Set.of(b), CaveMode.EXPLORED_ONLY, surf));
        assertEquals(State.HIDDEN, Visibility.state(l, key, Set.of(a), CaveMode.OFF, surf));
        assertEquals(State.SURFACE, Visibility.state(l, s3, Set.of(b), CaveMode.OFF, surf));
        // Section 3 spans y 48 to 63; with surface values starting at 64 it counts as SURFACE,
        // with 65 it is hidden.
        assertEquals(State.HIDDEN, Visibility.state(l, s3, Set.of(b), CaveMode.OFF, new int[]{65, 70}));
        set(60, 70, 60, Blocks.WATER.m_49966_());
        // Water placed at the top of column 60,60 is not counted, so the top stays at 69.
        assertEquals(69, Visibility.columnTop(l.m_7726_().m_7131_(3, 3), 60, 60));
    }

    @Test
    void explorationMarksTheSphereOnceAndSurvivesSaving() {
        Exploration ex = Exploration.fromTag(new CompoundTag());
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // mark returns how many sections were newly marked: 7 at first, 0 when the same sphere is
        // marked again.
        assertEquals(7, ex.mark(a, 20, 70, 20, 8));
        assertEquals(0, ex.mark(a, 20, 70, 20, 8));
        assertTrue(ex.isExplored(a, k(0, 4, 0)));
        assertFalse(ex.isExplored(a, k(0, 3, 0)) || ex.isExplored(b, k(0, 4, 0)));
        assertEquals(1, ex.mark(b, -1, -1, -1, 0)); // section -1, not 0
        // Saves to a tag and reads it back; counts and explored sections must survive.
        Exploration back = Exploration.fromTag(ex.m_7176_(new CompoundTag()));
        assertEquals(7, back.count(a));
        assertTrue(back.anyExplored(List.of(b, a), k(1, 3, 1)));
        // forget drops only a's record; b keeps its one section.
        back.forget(a);
        assertEquals(0, back.count(a));
        assertEquals(1, back.count(b));
    }
}
