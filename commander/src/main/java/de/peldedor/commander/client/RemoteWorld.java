package de.peldedor.commander.client;

import de.peldedor.commander.explore.SectionCodec;
import de.peldedor.commander.explore.XRay;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks received from the server for x-ray. One immutable section per
 *  16³ key, swapped atomically; reads are lock-free. */
public final class RemoteWorld {

    private static final RemoteWorld INSTANCE = new RemoteWorld();

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /** Per (x,z) column, the {@link XRay#ground} view of the section: y of the
     *  highest ground block (0-15), or -1. Built once per section receive. */
    public static final class Section {
        /**
         * There are 4096 entries indexed (y << 8) | (z << 4) | x, with each coordinate in 0-15.
         */
        public final BlockState[] states;
        @Nullable public final Biome biome;
        /** Bumped on every arrival. */
        public final int version;
        final byte[] tops = new byte[16 * 16];

        Section(BlockState[] states, @Nullable Biome biome, int version) {
            this.states = states;
            this.biome = biome;
            this.version = version;
            for (int c = 0; c < 256; c++) {
                int t = -1;
                for (int y = 15; y >= 0; y--) {
                    // Column c is (z << 4) | x, so (y << 8) | c is the same layout as states.
                    if (XRay.ground(states[(y << 8) | c])) { t = y; break; }
                }
                tops[c] = (byte) t;
            }
        }
    }

    private final ConcurrentHashMap<Long, Section> sections = new ConcurrentHashMap<>();
    /**
     * One counter is shared by all sections, and removals bump it too. Every arrival therefore
     * gets a larger version than any earlier change.
     */
    private final AtomicInteger versions = new AtomicInteger();
    private volatile String dim = "";
    /**
     * These bounds only ever widen and are not reset on clear. While nothing has arrived, MAX >
     * MIN, so the loop in groundTop runs zero times.
     */
    private volatile int minSy = Integer.MAX_VALUE, maxSy = Integer.MIN_VALUE;
    /** Bumped on every wipe, even when the dimension key stays the same. */
    private volatile int epoch;

    public static RemoteWorld get() { return INSTANCE; }

    public String dim() { return dim; }

    public int epoch() { return epoch; }

    public void clear() {
        sections.clear();
        epoch++;
    }

    /** Switches to a dimension and always drops the cached blocks, even when the
     *  dimension key is unchanged. */
    public void reset(String newDim) {
        dim = newDim;
        clear();
    }

    public void put(long key, @Nullable SectionCodec.Filtered f) {
        // A null payload removes the section.
        if (f == null) {
            sections.remove(key);
            versions.incrementAndGet();
            return;
        }
        Biome biome = null;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ResourceLocation rl = ResourceLocation.m_135820_(f.biome());
        // The biome stays null when no client level is loaded or the name does not parse.
        if (level != null && rl != null) {
            biome = level.m_9598_().m_175515_(Registries.f_256952_)
                    .m_7745_(rl);
        }
        sections.put(key, new Section(f.states(), biome, versions.incrementAndGet()));
        int sy = SectionPos.m_123225_(key);
        if (sy < minSy) minSy = sy;
        if (sy > maxSy) maxSy = sy;
    }

    @Nullable
    public Section section(long key) {
        return sections.get(key);
    }

    public int size() {
        return sections.size();
    }

    public Iterable<Long> keys() {
        return sections.keySet();
    }

    public BlockState state(int x, int y, int z) {
        Section s = sections.get(SectionPos.m_123209_(x >> 4, y >> 4, z >> 4));
        // Sections that have not arrived read as air.
        return s == null ? AIR : s.states[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)];
    }

    public boolean known(int x, int y, int z) {
        return sections.containsKey(SectionPos.m_123209_(x >> 4, y >> 4, z >> 4));
    }

    /** Top-down walk from maxY to minY for (x,z), skipping whole unknown
     *  sections. Returns the y of the highest non-air block, or
     *  {@link Integer#MIN_VALUE} when none is found. */
    public int height(int x, int z, int maxY, int minY) {
        for (int y = maxY; y >= minY; y--) {
            Section s = sections.get(SectionPos.m_123209_(x >> 4, y >> 4, z >> 4));
            if (s == null) {
                // Example: y = 37 becomes 32, and the loop's y-- then goes to 31, the top of the
                // section below. Because >> floors, y = -5 becomes -16 and then -17.
                y = (y >> 4) << 4; // step to the section floor; loop continues -1
            } else if (!s.states[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)].m_60795_()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Topmost ground y of a column across the known sections, or
     *  {@link Integer#MIN_VALUE} if unknown. */
    public int groundTop(int x, int z) {
        int sx = x >> 4, sz = z >> 4, c = ((z & 15) << 4) | (x & 15);
        for (int sy = maxSy; sy >= minSy; sy--) {
            Section s = sections.get(SectionPos.m_123209_(sx, sy, sz));
            // Example: sy = 3 with top 5 gives 53, and sy = -1 with top 5 gives -11.
            if (s != null && s.tops[c] >= 0) return (sy << 4) + s.tops[c];
        }
        return Integer.MIN_VALUE;
    }

    /** Once the cache holds 6000 sections or more, drop every section farther
     *  than the radius from {@code cx,cz} (block coords). */
    public void trim(double cx, double cz, int radiusChunks) {
        int ccx = (int) Math.floor(cx) >> 4, ccz = (int) Math.floor(cz) >> 4;
        // Example: a radius of 8 gives r = 12, so sections with dx² + dz² > 144 are dropped.
        int r = radiusChunks + 4; // margin beyond the requested radius
        // Below 6000 sections nothing is removed, however far away the sections are.
        if (sections.size() < 6000) return;
        sections.keySet().removeIf(k -> {
            int dx = SectionPos.m_123213_(k) - ccx, dz = SectionPos.m_123230_(k) - ccz;
            // Distance is measured on x and z only, so whole columns outside the circle are
            // dropped at every height.
            return dx * dx + dz * dz > r * r;
        });
    }
}
