// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos (1.20.1, SRG names): a chunk column
// position (block x/z >> 4) and its long packing.
package net.minecraft.world.level;

public final class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** Packs chunk coordinates: x in the low 32 bits, z in the high 32 bits. */
    public static long m_45589_(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    public long toLong() { return m_45589_(x, z); }
    public int minBlockX() { return x << 4; }
    public int minBlockZ() { return z << 4; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
