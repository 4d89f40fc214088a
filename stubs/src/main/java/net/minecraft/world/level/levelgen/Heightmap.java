// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (1.20.1): per chunk and
// kind, the height of each column: one above the highest block the kind counts (the world's min
// build height for an empty column). Kept up to date as blocks change.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class Heightmap {
    public enum Types {
        /** Any non-air block. */
        WORLD_SURFACE(s -> !s.m_60795_()),
        /** Blocks with collision, or fluids. */
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.m_60819_().m_76178_()),
        /** As MOTION_BLOCKING, but not leaves. */
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13106_)),
        /** Blocks with collision (fluids do not count). */
        OCEAN_FLOOR(BlockState::blocksMotion);

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean counts(BlockState s) { return counts.test(s); }
    }

    private final LevelChunk chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, chunk.level().m_141937_());
    }

    /** Height of a local column (0..15). */
    public int get(int x, int z) {
        return heights[(z & 15) << 4 | (x & 15)];
    }

    /** Updates a column after the block at local x, y, z became state. */
    public void update(int x, int y, int z, BlockState state) {
        int i = (z & 15) << 4 | (x & 15);
        int h = heights[i];
        if (type.counts(state)) {
            if (y >= h) heights[i] = y + 1;
        } else if (y == h - 1) {
            int min = chunk.level().m_141937_();
            int ny = y - 1;
            while (ny >= min && !type.counts(chunk.getBlockState(x, ny, z))) ny--;
            heights[i] = ny + 1;
        }
    }
}
