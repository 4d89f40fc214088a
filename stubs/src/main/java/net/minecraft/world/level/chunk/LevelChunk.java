// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (1.20.1, SRG names): a 16-wide
// column of sections from the level's min build height, with heightmaps and block entities.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.sectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(biome);
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(this, t));
    }

    public Level level() { return level; }
    public ChunkPos pos() { return pos; }

    public LevelChunkSection m_183278_(int index) { return sections[index]; }

    public LevelChunkSection[] m_7103_() { return sections; }

    /** Y of the highest block a heightmap kind counts at local (or world, masked) x, z (one below the heightmap's value). */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).get(x & 15, z & 15) - 1;
    }

    /** State at local x, z (masked) and world y; air outside the build height (plain). */
    public BlockState getBlockState(int x, int y, int z) {
        if (level.isOutsideBuildHeight(y)) return Blocks.f_50016_.m_49966_();
        return sections[level.sectionIndex(y)].m_62982_(x & 15, y & 15, z & 15);
    }

    /** Sets a state at local x, z (masked) and world y; returns the old one (plain). */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (level.isOutsideBuildHeight(y)) return Blocks.f_50016_.m_49966_();
        BlockState old = sections[level.sectionIndex(y)].setBlockState(x & 15, y & 15, z & 15, state);
        if (old != state) for (Heightmap h : heightmaps.values()) h.update(x & 15, y, z & 15, state);
        return old;
    }

    @Nullable
    public BlockEntity blockEntity(BlockPos p) { return blockEntities.get(p.m_121878_()); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(level);
        blockEntities.put(be.getBlockPos().m_121878_(), be);
    }

    @Nullable
    public BlockEntity removeBlockEntity(BlockPos p) {
        BlockEntity be = blockEntities.remove(p.m_121878_());
        if (be != null) be.setRemoved();
        return be;
    }

    public Map<Long, BlockEntity> blockEntities() { return blockEntities; }
}
