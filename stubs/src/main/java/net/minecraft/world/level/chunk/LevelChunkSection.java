// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (1.20.1, SRG names):
// 16x16x16 block states (index y << 8 | z << 4 | x; storage made on the first non-air block) and
// the section's biome.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;
    private Holder<Biome> biome;

    public LevelChunkSection(Holder<Biome> biome) {
        this.biome = biome;
    }

    /** All air. */
    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** Biome at biome-cell coordinates (0..3 each; one biome per section here). */
    public Holder<Biome> m_204433_(int x, int y, int z) {
        return biome;
    }

    /** State at local coordinates (0..15). */
    public BlockState m_62982_(int x, int y, int z) {
        return states == null ? Blocks.f_50016_.m_49966_() : states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)];
    }

    /** Sets a state; returns the old one (plain). */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState air = Blocks.f_50016_.m_49966_();
        if (states == null) {
            if (state.m_60795_()) return air;
            states = new BlockState[4096];
            Arrays.fill(states, air);
        }
        int i = (y & 15) << 8 | (z & 15) << 4 | (x & 15);
        BlockState old = states[i];
        states[i] = state;
        if (old.m_60795_() && !state.m_60795_()) nonAir++;
        else if (!old.m_60795_() && state.m_60795_()) nonAir--;
        return old;
    }
}
