package de.peldedor.commander.explore;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.Tags;

/**
 * Filters chunk sections by visibility and encodes them with a block-state palette, the
 * biome id and a CRC32 checksum.
 */
public final class SectionCodec {
    private SectionCodec() {}

    public record Filtered(BlockState[] states, String biome) {}

    /** Opaque/plain classification, computed once per state instead of once per block. */
    private static final Map<BlockState, Boolean> OPAQUE = new IdentityHashMap<>();
    private static final Map<BlockState, Boolean> PLAIN = new IdentityHashMap<>();

    /** Whole-block opaque with an empty world, memoized. */
    public static boolean opaque(BlockState state) {
        return OPAQUE.computeIfAbsent(state, s -> {
            try {
                // Some states may throw when asked against an empty world; those fall back to the
                // second check.
                return s.m_60804_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
            } catch (RuntimeException e) {
                return s.m_60815_();
            }
        });
    }

    /**
     * Common block that may be shown even where it would otherwise be hidden; ores never are.
     * Memoized.
     */
    public static boolean plain(BlockState state) {
        // The ore test comes first, so an ore that also carries one of the listed tags is never
        // plain.
        return PLAIN.computeIfAbsent(state, s -> !s.m_204336_(Tags.Blocks.ORES) && (s.m_204336_(BlockTags.f_13061_)
                || s.m_204336_(BlockTags.f_13062_)
                || s.m_204336_(BlockTags.f_144274_)
                || s.m_204336_(BlockTags.f_13029_) || s.m_204336_(Tags.Blocks.GRAVEL) || s.m_204336_(BlockTags.f_198156_)
                || s.m_60713_(Blocks.f_50259_)
                || s.m_60713_(Blocks.f_50062_)
                || s.m_60713_(Blocks.f_50394_)
                || s.m_60713_(Blocks.f_50129_)
                || s.m_60713_(Blocks.f_50127_)
                || s.m_60713_(Blocks.f_50354_)
                || s.m_60713_(Blocks.f_50752_)
                || s.m_60713_(Blocks.f_50135_)
                || s.m_60713_(Blocks.f_50136_)
                || s.m_60713_(Blocks.f_50440_)
                || s.m_60713_(Blocks.f_152497_)
                || s.m_60713_(Blocks.f_152597_)));
    }

    /**
     * Dimension-matched filler block shown in place of hidden blocks.
     */
    public static BlockState filler(ServerLevel level, int blockY) {
        ResourceKey<Level> dim = level.m_46472_();
        if (dim == Level.f_46429_) return Blocks.f_50134_.m_49966_();
        if (dim == Level.f_46430_) return Blocks.f_50259_.m_49966_();
        // In the remaining dimensions the filler depends on the block height: one block below y 0,
        // another from 0 up.
        return blockY < 0 ? Blocks.f_152550_.m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /** Reads and filters one section; null when hidden, not loaded, out of range or nothing to show. */
    @Nullable
    public static Filtered filter(ServerLevel level, long key, Visibility.State state) {
        if (state == Visibility.State.HIDDEN) return null;

        int cx = SectionPos.m_123213_(key), cy = SectionPos.m_123225_(key), cz = SectionPos.m_123230_(key);
        LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
        if (chunk == null) return null;

        int secIndex = level.m_151566_(cy);
        // An index outside the chunk's section array means the section lies outside the world
        // height.
        if (secIndex < 0 || secIndex >= chunk.m_7103_().length) return null;

        LevelChunkSection sec = chunk.m_183278_(secIndex);
        String biome = biomeId(level, sec, cx, cy, cz);

        // Skip all-air sections.
        if (sec.m_188008_()) return null;

        // Index layout (y << 8) | (z << 4) | x; e.g. x = 3, y = 2, z = 1 gives 512 + 16 + 3 = 531.
        BlockState[] out = new BlockState[4096];
        if (state == Visibility.State.FULL) {
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++)
                out[(y << 8) | (z << 4) | x] = sec.m_62982_(x, y, z);
            return new Filtered(out, biome);
        }

        Around around = new Around(level, chunk, cx, cy, cz);
        int baseY = cy << 4;
        boolean any = false;
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            BlockState s = sec.m_62982_(x, y, z);
            // Blocks exposed to the sky, or seen from the side past a lower neighbouring column,
            // are always kept.
            boolean keep = surfaceVisible(around, x, y, z);

            // EXPLORED also keeps a non-opaque block and any block touching one, including
            // neighbours in adjacent sections.
            if (!keep && state == Visibility.State.EXPLORED) {
                keep = !opaque(s) || !opaque(around.get(x - 1, y, z)) || !opaque(around.get(x + 1, y, z))
                        || !opaque(around.get(x, y - 1, z)) || !opaque(around.get(x, y + 1, z))
                        || !opaque(around.get(x, y, z - 1)) || !opaque(around.get(x, y, z + 1));
            }

            // A hidden block still shows when it is plain; otherwise it becomes filler for its
            // absolute height.
            BlockState shown = keep ? s : plain(s) ? s : filler(level, baseY + y);
            out[(y << 8) | (z << 4) | x] = shown;
            // Only non-air output counts, so a section whose shown blocks are all air yields null.
            if (!shown.m_60795_()) any = true;
        }

        return any ? new Filtered(out, biome) : null;
    }

    /** A block is surface-visible at or above its column top, or above the top of a
     *  neighbouring column. */
    private static boolean surfaceVisible(Around a, int x, int y, int z) {
        int blockY = (a.sy << 4) + y;
        // E.g. own top 64 and west top 60: block y 62 counts as visible because it is exposed to
        // the west.
        if (blockY >= a.top(x, z)) return true;
        return a.top(x - 1, z) < blockY || a.top(x + 1, z) < blockY
                || a.top(x, z - 1) < blockY || a.top(x, z + 1) < blockY;
    }

    /** 3x3x3 section neighbourhood of a source section plus the column tops of the
     *  surrounding 18x18 block columns; local lookups outside 0..15 select the matching
     *  neighbour. */
    private static final class Around {
        final ServerLevel level;
        final int sx, sy, sz; // source section coordinates
        /**
         * Offsets -1..1 map to 0..26; the source section is (1 * 3 + 1) * 3 + 1 = 13.
         */
        final LevelChunkSection[] sections = new LevelChunkSection[27]; // ((dx+1)*3+(dz+1))*3+(dy+1)
        final LevelChunk[] chunks = new LevelChunk[9]; // (dx+1)*3+(dz+1)
        final int[] tops = new int[18 * 18]; // columnTop of local columns x, z in -1..16

        Around(ServerLevel level, LevelChunk center, int sx, int sy, int sz) {
            this.level = level;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                LevelChunk c = (dx == 0 && dz == 0) ? center : level.m_7726_().m_7131_(sx + dx, sz + dz);
                chunks[(dx + 1) * 3 + dz + 1] = c;
                for (int dy = -1; dy <= 1; dy++) {
                    int secIndex = level.m_151566_(sy + dy);
                    // Missing chunks and sections stay null; get() treats them as rock.
                    sections[((dx + 1) * 3 + dz + 1) * 3 + dy + 1] = (c == null || secIndex < 0
                            || secIndex >= c.m_7103_().length) ? null : c.m_183278_(secIndex);
                }
            }
            for (int x = -1; x <= 16; x++) for (int z = -1; z <= 16; z++) {
                // Columns -1 and 16 come from the neighbour chunk and columnTop masks with & 15,
                // so x = -1 reads column 15 there. A missing neighbour falls back to the centre
                // chunk, which then reads this chunk's opposite edge.
                int cx = x < 0 ? 0 : (x > 15 ? 2 : 1), cz = z < 0 ? 0 : (z > 15 ? 2 : 1);
                LevelChunk c = chunks[cx * 3 + cz];
                if (c == null) c = center;
                tops[(x + 1) * 18 + (z + 1)] = Visibility.columnTop(c, x, z);
            }
        }

        int top(int x, int z) {
            return tops[(x + 1) * 18 + (z + 1)];
        }

        BlockState get(int x, int y, int z) {
            int dx = x < 0 ? 0 : (x > 15 ? 2 : 1);
            int dy = y < 0 ? 0 : (y > 15 ? 2 : 1);
            int dz = z < 0 ? 0 : (z > 15 ? 2 : 1);
            LevelChunkSection s = sections[(dx * 3 + dz) * 3 + dy];
            if (s == null) {
                // Missing chunk/section = rock, except above the world top (always air).
                boolean aboveWorld = dy == 2 && chunks[dx * 3 + dz] != null;
                return aboveWorld ? Blocks.f_50016_.m_49966_()
                        : Blocks.f_50069_.m_49966_();
            }
            // & 15 turns -1 into 15 and 16 into 0 inside the selected neighbour.
            return s.m_62982_(x & 15, y & 15, z & 15);
        }
    }

    /** Writes the filtered section: biome, palette, then per-block palette indices (none for a
     *  uniform section, bytes up to 256 entries, shorts beyond). */
    public static void write(FriendlyByteBuf buf, Filtered f) {
        // Palette indices follow first appearance; the first block's state always gets index 0.
        Map<BlockState, Integer> palette = new java.util.IdentityHashMap<>();
        int[] index = new int[4096];
        java.util.List<BlockState> order = new java.util.ArrayList<>();
        for (int i = 0; i < 4096; i++) {
            BlockState s = f.states()[i];
            Integer p = palette.get(s);
            if (p == null) {
                p = order.size();
                palette.put(s, p);
                order.add(s);
            }
            index[i] = p;
        }
        buf.m_130070_(f.biome());
        buf.m_130130_(order.size());
        for (BlockState s : order) buf.m_130130_(Block.m_49956_(s));
        // A one-entry palette sends no indices; read() fills all 4096 blocks with it.
        if (order.size() == 1) return; // uniform section: indices all 0
        // Up to 256 entries fit an unsigned byte 0..255; a cast index of 255 reads back as 255.
        if (order.size() <= 256) {
            // Byte indices suffice for up to 256 palette entries.
            byte[] bytes = new byte[4096];
            for (int i = 0; i < 4096; i++) bytes[i] = (byte) index[i];
            buf.writeBytes(bytes);
        } else {
            for (int i = 0; i < 4096; i++) buf.writeShort(index[i]);
        }
    }

    public static Filtered read(FriendlyByteBuf buf) {
        String biome = buf.m_130277_();
        int n = buf.m_130242_();
        // A section holds only 4096 blocks, so the palette must have between 1 and 4096 entries.
        if (n < 1 || n > 4096) throw new io.netty.handler.codec.DecoderException("Invalid palette size: " + n);
        BlockState[] palette = new BlockState[n];
        for (int i = 0; i < n; i++) palette[i] = Block.m_49803_(buf.m_130242_());
        BlockState[] states = new BlockState[4096];
        if (n == 1) java.util.Arrays.fill(states, palette[0]);
        else if (n <= 256) for (int i = 0; i < 4096; i++) states[i] = palette[buf.readUnsignedByte() % n];
        else for (int i = 0; i < 4096; i++) states[i] = palette[buf.readUnsignedShort() % n];
        return new Filtered(states, biome);
    }

    /** CRC32 checksum over the filtered states. null = 0. */
    public static int hash(@Nullable Filtered f) {
        if (f == null) return 0;
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        for (BlockState s : f.states()) {
            int id = Block.m_49956_(s);
            // update(int) hashes only the low 8 bits, so the two calls cover the low 16 bits of
            // the id.
            crc.update(id);
            crc.update(id >>> 8);
        }
        // Forcing the lowest bit makes every non-null hash odd, so 0 stands only for null.
        return (int) crc.getValue() | 1; // non-null sections never collide with 0
    }

    private static final ResourceKey<?> BIOMES = Registries.f_256952_;

    /** Biome id of the section, sampled at biome cell (2, 2, 2); plains if it has no key or
     *  sampling fails. */
    private static String biomeId(ServerLevel level, LevelChunkSection sec, int sx, int sy, int sz) {
        try {
            // Biome cells are 4 blocks wide, 0..3 per axis, so cell (2, 2, 2) begins at the
            // section's middle block.
            Holder<Biome> b = sec.m_204433_(2, 2, 2);
            return b.m_203543_().map(k -> k.m_135782_().toString()).orElse("minecraft:plains");
        } catch (RuntimeException e) {
            return "minecraft:plains";
        }
    }
}
