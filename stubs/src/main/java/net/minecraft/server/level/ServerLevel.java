// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (1.20.1, SRG names): a dimension on
// the server: the world (see Level), its players, saved data (<dim folder>/data/<name>.dat), a
// simple terrain generator for new chunks, ticking (time, players, entities), and saving blocks,
// entities and time under the dimension folder (the world folder for the overworld, else
// <world>/dimensions/<ns>/<path>). Plain members for the host: generateArea, breakBlockAs,
// placeBlockAs, tick, save, load.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final long seed;
    /** Generate terrain in new chunks (plain; false leaves them empty). */
    public boolean generateTerrain = true;
    /** Surface height of generated overworld terrain (plain). */
    public int seaLevel = 63;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, -64, 384);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        super(new WorldState(dimension, minY, height, biomeFor(dimension)), false);
        this.server = server;
        ResourceLocation id = dimension.m_135782_();
        this.folder = dimension == Level.f_46428_ ? server.worldFolder()
                : server.worldFolder().resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.seed = dimension.m_135782_().toString().hashCode() * 31L + 12345L;
    }

    private static Holder<Biome> biomeFor(ResourceKey<Level> dim) {
        if (dim == Level.f_46429_) return Biomes.holder(Biomes.NETHER_WASTES);
        if (dim == Level.f_46430_) return Biomes.holder(Biomes.THE_END);
        return Biomes.holder(Biomes.PLAINS);
    }

    // --- SRG members ---------------------------------------------------------------

    /** Players in this level (a snapshot). */
    public List<ServerPlayer> m_6907_() {
        return new ArrayList<>(world.players());
    }

    public MinecraftServer m_7654_() { return server; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    /** Particles sent to clients (none here); returns the number of players it would reach. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return world.players().size();
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    // --- players ----------------------------------------------------------------------

    /** Adds a player to this level's players (plain; PlayerList does it at login). */
    public void addPlayer(ServerPlayer p) {
        if (!world.players().contains(p)) world.players().add(p);
    }

    public void removePlayer(ServerPlayer p) {
        world.players().remove(p);
    }

    // --- ticking -----------------------------------------------------------------------

    /** One tick: time advances, then players and entities tick; removed entities leave (plain). */
    public void tick() {
        advanceTime();
        for (ServerPlayer p : m_6907_()) p.m_8119_();
        for (Entity e : entities()) if (!e.isRemoved()) e.m_8119_();
    }

    // --- blocks as a player ---------------------------------------------------------------

    /**
     * Breaks the block at pos as the player: posts BlockEvent.BreakEvent; unless cancelled the
     * block becomes air and (outside creative) its item drops. False if air or cancelled (plain).
     */
    public boolean breakBlockAs(BlockPos pos, @Nullable ServerPlayer player) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (player != null && MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, state, player))) return false;
        setBlock(pos, Blocks.f_50016_.m_49966_());
        if (player == null || !player.m_7500_()) {
            ItemStack drop = new ItemStack(state.m_60734_().asItem());
            if (!drop.m_41619_()) m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, drop));
        }
        return true;
    }

    /**
     * Places a state at pos as the entity: the block is set, then BlockEvent.EntityPlaceEvent is
     * posted; a cancelled event puts the old block back. False if cancelled or unchanged (plain).
     */
    public boolean placeBlockAs(BlockPos pos, BlockState state, @Nullable Entity by) {
        BlockState old = m_8055_(pos);
        if (!setBlock(pos, state)) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, state, by))) {
            setBlock(pos, old);
            return false;
        }
        return true;
    }

    // --- terrain -------------------------------------------------------------------------

    /** Loads or generates the chunks within radius chunks of chunk (cx, cz) (plain). */
    public void generateArea(int cx, int cz, int radius) {
        for (int x = cx - radius; x <= cx + radius; x++)
            for (int z = cz - radius; z <= cz + radius; z++) getOrCreateChunk(x, z);
    }

    /** Surface height (top solid block y) of generated overworld terrain at a column (plain). */
    public int terrainHeight(int x, int z) {
        return seaLevel + (int) Math.round(2.0 * Math.sin(x / 9.0) + 2.0 * Math.cos(z / 11.0));
    }

    @Override
    protected void populate(LevelChunk chunk) {
        if (!generateTerrain) return;
        int min = m_141937_();
        int bx = chunk.pos().minBlockX(), bz = chunk.pos().minBlockZ();
        Random rnd = new Random(seed ^ (chunk.pos().toLong() * 341873128712L));
        BlockState bedrock = Blocks.BEDROCK.m_49966_();
        if (m_46472_() == Level.f_46429_ || m_46472_() == Level.f_46430_) {
            BlockState fill = (m_46472_() == Level.f_46429_ ? Blocks.f_50134_ : Blocks.f_50259_).m_49966_();
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(x, min, z, bedrock);
                    for (int y = min + 1; y <= min + 64; y++) chunk.setBlockState(x, y, z, fill);
                }
            return;
        }
        BlockState deepslate = Blocks.f_152550_.m_49966_(), stone = Blocks.f_50069_.m_49966_();
        BlockState dirt = Blocks.DIRT.m_49966_(), grass = Blocks.GRASS_BLOCK.m_49966_();
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                int top = terrainHeight(bx + x, bz + z);
                chunk.setBlockState(x, min, z, bedrock);
                for (int y = min + 1; y <= top; y++) {
                    BlockState s = y < 0 ? deepslate : y <= top - 4 ? stone : y < top ? dirt : grass;
                    chunk.setBlockState(x, y, z, s);
                }
            }
        // ore veins: coal and iron in stone, diamonds deep down
        vein(chunk, rnd, 12, 0, seaLevel - 8, Blocks.COAL_ORE, Blocks.f_50069_, 6);
        vein(chunk, rnd, 8, -16, 48, Blocks.IRON_ORE, Blocks.f_50069_, 4);
        vein(chunk, rnd, 2, min + 4, -40, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.f_152550_, 4);
        vein(chunk, rnd, 1, 0, 12, Blocks.DIAMOND_ORE, Blocks.f_50069_, 2);
        // a tree now and then
        if (rnd.nextInt(3) == 0) {
            int x = 3 + rnd.nextInt(10), z = 3 + rnd.nextInt(10);
            int y = terrainHeight(bx + x, bz + z) + 1;
            for (int dy = -2; dy <= 1; dy++)
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++)
                        if (Math.abs(dx) + Math.abs(dz) <= (dy == 1 ? 1 : 3))
                            chunk.setBlockState(x + dx, y + 4 + dy, z + dz, Blocks.OAK_LEAVES.m_49966_());
            for (int dy = 0; dy < 5; dy++) chunk.setBlockState(x, y + dy, z, Blocks.OAK_LOG.m_49966_());
        }
    }

    private void vein(LevelChunk chunk, Random rnd, int count, int minY, int maxY, Block ore, Block in, int size) {
        for (int i = 0; i < count; i++) {
            int x = rnd.nextInt(16), z = rnd.nextInt(16), y = minY + rnd.nextInt(Math.max(1, maxY - minY));
            for (int k = 0; k < size; k++) {
                int px = Math.max(0, Math.min(15, x + rnd.nextInt(3) - 1));
                int pz = Math.max(0, Math.min(15, z + rnd.nextInt(3) - 1));
                int py = y + rnd.nextInt(3) - 1;
                if (chunk.getBlockState(px, py, pz).m_60713_(in)) chunk.setBlockState(px, py, pz, ore.m_49966_());
            }
        }
    }

    // --- saving -------------------------------------------------------------------------------

    /** Writes saved data, time, chunks and entities under the dimension folder (plain). */
    public void save() {
        dataStorage.save();
        CompoundTag level = new CompoundTag();
        level.m_128356_("Time", m_46467_());
        level.m_128356_("DayTime", m_46468_());
        ListTag chunks = new ListTag();
        for (LevelChunk c : loadedChunks()) chunks.add(saveChunk(c));
        level.m_128365_("Chunks", chunks);
        ListTag entities = new ListTag();
        for (Entity e : entities()) {
            if (e.isRemoved() || ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) == null) continue;
            entities.add(e.saveWithId(new CompoundTag()));
        }
        level.m_128365_("Entities", entities);
        write(folder.resolve("level_blocks.dat").toFile(), level);
    }

    private CompoundTag saveChunk(LevelChunk c) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("x", c.pos().x);
        t.m_128405_("z", c.pos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] secs = c.m_7103_();
        for (int i = 0; i < secs.length; i++) {
            if (secs[i].m_188008_()) continue;
            Map<BlockState, Integer> palette = new HashMap<>();
            ListTag names = new ListTag();
            int[] data = new int[4096];
            for (int k = 0; k < 4096; k++) {
                BlockState s = secs[i].m_62982_(k & 15, k >> 8, (k >> 4) & 15);
                Integer p = palette.get(s);
                if (p == null) {
                    p = palette.size();
                    palette.put(s, p);
                    names.add(StringTag.m_129297_(String.valueOf(ForgeRegistries.BLOCKS.getKey(s.m_60734_()))));
                }
                data[k] = p;
            }
            CompoundTag st = new CompoundTag();
            st.m_128405_("Index", i);
            st.m_128365_("Palette", names);
            st.m_128365_("Data", new IntArrayTag(data));
            sections.add(st);
        }
        t.m_128365_("Sections", sections);
        return t;
    }

    /** Reads what save wrote, if present; true if something was read (plain). */
    public boolean load() {
        File f = folder.resolve("level_blocks.dat").toFile();
        if (!f.isFile()) return false;
        CompoundTag level;
        try {
            level = NbtIo.readCompressed(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setGameTime(level.m_128454_("Time"));
        setDayTime(level.m_128454_("DayTime"));
        boolean gen = generateTerrain;
        generateTerrain = false;
        try {
            for (Tag ct : level.m_128437_("Chunks", 10)) {
                CompoundTag c = (CompoundTag) ct;
                LevelChunk chunk = getOrCreateChunk(c.m_128451_("x"), c.m_128451_("z"));
                for (Tag stt : c.m_128437_("Sections", 10)) {
                    CompoundTag st = (CompoundTag) stt;
                    int idx = st.m_128451_("Index");
                    ListTag names = st.m_128437_("Palette", 8);
                    BlockState[] palette = new BlockState[names.size()];
                    for (int i = 0; i < palette.length; i++) {
                        ResourceLocation id = ResourceLocation.m_135820_(names.get(i).m_7916_());
                        Block b = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                        palette[i] = (b == null ? Blocks.f_50016_ : b).m_49966_();
                    }
                    int[] data = st.m_128465_("Data");
                    int baseY = (m_151560_() + idx) << 4;
                    for (int k = 0; k < Math.min(4096, data.length); k++) {
                        int p = data[k];
                        if (p >= 0 && p < palette.length && !palette[p].m_60795_())
                            chunk.setBlockState(k & 15, baseY + (k >> 8), (k >> 4) & 15, palette[p]);
                    }
                }
            }
        } finally {
            generateTerrain = gen;
        }
        for (Tag et : level.m_128437_("Entities", 10)) {
            EntityType.loadEntity((CompoundTag) et, this).ifPresent(this::m_7967_);
        }
        return true;
    }

    private static void write(File f, CompoundTag tag) {
        try {
            f.getParentFile().mkdirs();
            NbtIo.writeCompressed(tag, f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
