// Stand-in for Minecraft's net.minecraft.world.level.Level (1.20.1, SRG names): a dimension's world:
// chunks of block states, entities and players, game and day time. The state lives in a plain
// WorldState so the client mirror (ClientLevel) can read the server level's world directly.
// Lighting is full everywhere; sounds and particles are not produced.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    /** The nether. */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    /** The end. */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    public static final ResourceKey<Level> NETHER = f_46429_;
    public static final ResourceKey<Level> END = f_46430_;

    private static final LevelLightEngine LIGHT = new LevelLightEngine();
    private static final RegistryAccess REGISTRIES = RegistryAccess.of(Map.<ResourceKey<?>, Registry<?>>of(Registries.f_256952_, Biomes.REGISTRY));

    /** Client side. */
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final WorldState world;

    protected Level(WorldState world, boolean clientSide) {
        this.world = world;
        this.f_46443_ = clientSide;
    }

    /** A dimension's shared world state (plain). */
    public static final class WorldState {
        public final ResourceKey<Level> dimension;
        public final int minY;
        public final int height;
        public final Holder<Biome> biome;
        final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final List<ServerPlayer> players = new ArrayList<>();
        long gameTime;
        long dayTime;

        public WorldState(ResourceKey<Level> dimension, int minY, int height, Holder<Biome> biome) {
            this.dimension = dimension;
            this.minY = minY;
            this.height = height;
            this.biome = biome;
        }

        /** The live list of players in the dimension. */
        public List<ServerPlayer> players() {
            return players;
        }
    }

    // --- identity, height --------------------------------------------------------

    @Override public ResourceKey<Level> m_46472_() { return world.dimension; }
    @Override public int m_141928_() { return world.height; }
    @Override public int m_141937_() { return world.minY; }
    public WorldState worldState() { return world; }

    // --- time -----------------------------------------------------------------------

    @Override public long m_46467_() { return world.gameTime; }
    public long m_46468_() { return world.dayTime; }
    public void setGameTime(long t) { world.gameTime = t; }
    public void setDayTime(long t) { world.dayTime = t; }
    /** Advances game and day time by one tick (plain). */
    protected void advanceTime() {
        world.gameTime++;
        world.dayTime++;
    }

    // --- chunks and blocks --------------------------------------------------------------

    /** Loaded chunk or null (plain). */
    @Nullable
    public LevelChunk chunkAt(int cx, int cz) {
        return world.chunks.get(ChunkPos.m_45589_(cx, cz));
    }

    /** Loaded chunk, made (empty, or generated by a server level) when missing (plain). */
    public LevelChunk getOrCreateChunk(int cx, int cz) {
        long key = ChunkPos.m_45589_(cx, cz);
        LevelChunk c = world.chunks.get(key);
        if (c == null) {
            c = new LevelChunk(this, new ChunkPos(cx, cz), world.biome);
            world.chunks.put(key, c);
            populate(c);
        }
        return c;
    }

    /** Fills a freshly made chunk (plain; nothing by default). */
    protected void populate(LevelChunk chunk) {
    }

    /** Every loaded chunk (plain). */
    public Iterable<LevelChunk> loadedChunks() {
        return Collections.unmodifiableCollection(world.chunks.values());
    }

    /** The chunk at pos, made when missing. */
    public LevelChunk m_46865_(BlockPos pos) {
        return getOrCreateChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Position lies in a loaded chunk within the build height. */
    public boolean m_46739_(BlockPos pos) {
        return !isOutsideBuildHeight(pos.m_123342_()) && chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk c = chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return c == null ? Blocks.f_50016_.m_49966_() : c.getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk c = chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return c == null ? null : c.blockEntity(pos);
    }

    /**
     * Sets a block (making the chunk when missing); a different block removes the block entity.
     * No events. True if the state changed (plain).
     */
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos.m_123342_())) return false;
        LevelChunk c = m_46865_(pos);
        BlockState old = c.setBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
        if (old == state) return false;
        if (old.m_60734_() != state.m_60734_()) c.removeBlockEntity(pos);
        return true;
    }

    /** Puts a block entity into its chunk (plain). */
    public void setBlockEntity(BlockEntity be) {
        m_46865_(be.getBlockPos()).setBlockEntity(be);
    }

    /** Height of a heightmap kind at a column (min build height in unloaded chunks). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk c = chunkAt(x >> 4, z >> 4);
        return c == null ? m_141937_() : c.m_5885_(type, x & 15, z & 15) + 1;
    }

    /** Biome at a position (plain). */
    public Biome biome(BlockPos pos) {
        LevelChunk c = chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (c == null || isOutsideBuildHeight(pos.m_123342_())) return world.biome.m_203334_();
        return c.m_183278_(sectionIndex(pos.m_123342_())).m_204433_(0, 0, 0).m_203334_();
    }

    // --- entities -------------------------------------------------------------------------

    /** Adds an entity; false if it is removed, already present or a player. */
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || entity instanceof Player || world.entities.contains(entity)) return false;
        world.entities.add(entity);
        return true;
    }

    /** Called by Entity.m_146870_ (plain). */
    public void entityRemoved(Entity entity) {
        world.entities.remove(entity);
    }

    /** Non-player entities, in spawn order (plain, a snapshot). */
    public List<Entity> entities() {
        return new ArrayList<>(world.entities);
    }

    /** Players in the level (plain, live list). */
    public List<? extends Player> players() {
        return world.players;
    }

    /** Entity by network id, players included (plain). */
    @Nullable
    public Entity entity(int id) {
        for (Entity e : world.entities) if (e.m_19879_() == id) return e;
        for (Player p : world.players) if (p.m_19879_() == id) return p;
        return null;
    }

    /** Entities (players included) other than except whose box touches the area and that match. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.entities)
            if (e != except && !e.isRemoved() && e.m_20191_().intersects(area) && filter.test(e)) out.add(e);
        for (Player p : world.players)
            if (p != except && p.m_20191_().intersects(area) && filter.test(p)) out.add(p);
        return out;
    }

    // --- effects (none) ---------------------------------------------------------------------

    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // --- rendering views ------------------------------------------------------------------

    public RegistryAccess m_9598_() { return REGISTRIES; }

    @Override public LevelLightEngine m_5518_() { return LIGHT; }

    @Override
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return resolver.m_130045_(biome(pos), pos.m_123341_(), pos.m_123343_());
    }

    @Override
    public float m_7717_(Direction direction, boolean shaded) {
        if (!shaded) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + world.dimension.m_135782_() + "]";
    }
}
