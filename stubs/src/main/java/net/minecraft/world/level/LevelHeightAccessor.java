// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (1.20.1, SRG names):
// the vertical extent of a world (min build height and height) and section-index helpers.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** Total height in blocks. */
    int m_141928_();

    /** Lowest block y (inclusive). */
    int m_141937_();

    /** Highest block y (exclusive). */
    default int m_151558_() { return m_141937_() + m_141928_(); }

    /** Lowest section y (inclusive). */
    default int m_151560_() { return m_141937_() >> 4; }

    /** Highest section y (exclusive). */
    default int m_151561_() { return ((m_151558_() - 1) >> 4) + 1; }

    /** Index into a chunk's section array for a section y. */
    default int m_151566_(int sectionY) { return sectionY - m_151560_(); }

    /** Number of sections in a column (plain). */
    default int sectionsCount() { return m_151561_() - m_151560_(); }

    /** Section index of a block y (plain). */
    default int sectionIndex(int blockY) { return m_151566_(blockY >> 4); }

    /** True if y lies outside the build height (plain). */
    default boolean isOutsideBuildHeight(int y) { return y < m_141937_() || y >= m_151558_(); }
}
