package de.peldedor.commander.explore;

import de.peldedor.commander.rules.Rules;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Decides how much of a chunk section a party may see.
 */
public final class Visibility {
    private Visibility() {}

    /** Which blocks of a section are shown. */
    public enum State {
        /** Section not visible at all. */
        HIDDEN,
        /** Only surface-visible blocks. */
        SURFACE,
        /** Surface-visible blocks plus non-opaque blocks and blocks bordering them. */
        EXPLORED,
        /** Everything. */
        FULL
    }

    /** [min, max] column top of the chunk; null if the chunk is not loaded. */
    public static int[] surfaceRange(ServerLevel level, int cx, int cz) {
        LevelChunk c = level.m_7726_().m_7131_(cx, cz);
        if (c == null) return null;
        // All 256 columns overwrite these start values, so a loaded chunk never returns them.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            int top = columnTop(c, x, z);
            min = Math.min(min, top);
            max = Math.max(max, top);
        }
        return new int[]{min, max};
    }

    /** Column surface = lower of the MOTION_BLOCKING_NO_LEAVES and OCEAN_FLOOR heightmaps. */
    public static int columnTop(LevelChunk c, int x, int z) {
        // Under water the ocean-floor height is lower, so the top there is the seabed rather than
        // the water surface.
        return Math.min(c.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15),
                c.m_5885_(Heightmap.Types.OCEAN_FLOOR, x & 15, z & 15));
    }

    /**
     * Visibility state of a section for a party: hidden without a surface range, full in full
     * cave mode, explored if any party member explored it in explored-only mode, otherwise
     * surface if the section reaches to one block below the lowest column top.
     */
    public static State state(ServerLevel level, long section, Collection<UUID> party, Rules.CaveMode mode, int[] surface) {
        if (surface == null) return State.HIDDEN;
        // FULL returns before the exploration lookup, so full mode never reads the saved data.
        if (mode == Rules.CaveMode.FULL) return State.FULL;
        if (mode == Rules.CaveMode.EXPLORED_ONLY && Exploration.get(level).anyExplored(party, section)) return State.EXPLORED;
        // Top block y of the section; e.g. section 3 gives 63. With a lowest column top of 64,
        // section 3 is SURFACE and section 2 (47) is HIDDEN.
        int top = (SectionPos.m_123225_(section) << 4) + 15;
        return top >= surface[0] - 1 ? State.SURFACE : State.HIDDEN;
    }
}
