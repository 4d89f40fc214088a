// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (1.20.1, SRG names): the integrated
// server: levels by dimension, the player list, a tick counter, the world folder, a task queue
// (execute runs work on the next tick), operator levels, the singleplayer owner and the profile
// cache. Plain members for the host: createLevel, tickServer, saveAll, stopServer, setOperator,
// setSingleplayerOwner.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Map<UUID, Integer> operators = new LinkedHashMap<>();
    @Nullable private GameProfile owner;
    private int tickCount;
    private boolean stopped;

    public MinecraftServer(Path worldFolder) {
        Bootstrap.bootStrap();
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.profileCache = new GameProfileCache(this.worldFolder.resolve("usercache.json"));
    }

    public Path worldFolder() { return worldFolder; }

    // --- levels --------------------------------------------------------------------------

    /** Creates the level of a dimension (or returns the existing one), loading its saved world. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel l = levels.get(dimension);
        if (l == null) {
            l = new ServerLevel(this, dimension);
            levels.put(dimension, l);
            l.load();
        }
        return l;
    }

    /** The overworld (or the first level when there is none). */
    public ServerLevel m_129783_() {
        ServerLevel l = levels.get(Level.f_46428_);
        if (l == null && !levels.isEmpty()) l = levels.values().iterator().next();
        if (l == null) throw new IllegalStateException("no level created");
        return l;
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Path of a resource in the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    // --- players ---------------------------------------------------------------------------

    public PlayerList m_6846_() { return playerList; }

    @Nullable
    public GameProfileCache m_129927_() { return profileCache; }

    /** True for the singleplayer owner's profile (compared by name, as the owner is named). */
    public boolean m_7779_(GameProfile profile) {
        return owner != null && owner.getName().equals(profile.getName());
    }

    public void setSingleplayerOwner(@Nullable GameProfile owner) { this.owner = owner; }

    /** Makes a player an operator with a level 1..4 (0 removes). */
    public void setOperator(UUID id, int level) {
        if (level <= 0) operators.remove(id);
        else operators.put(id, Math.min(level, 4));
    }

    /** Permission level of a profile: its operator level, else 0. */
    public int profilePermissions(GameProfile profile) {
        Integer l = operators.get(profile.getId());
        return l == null ? 0 : l;
    }

    // --- ticking ------------------------------------------------------------------------------

    public int m_129921_() { return tickCount; }

    /** Queues work for the next tick. */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * One tick: connections' server-bound packets, ServerTickEvent START, the task queue (work
     * queued while it runs waits for the next tick), each level's tick, the tick counter,
     * ServerTickEvent END.
     */
    public void tickServer() {
        if (stopped) return;
        for (ServerPlayer p : playerList.m_11314_()) {
            if (p.f_8906_ != null) p.f_8906_.connection.tickServerSide();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        List<Runnable> now;
        synchronized (tasks) {
            now = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable r : now) r.run();
        for (ServerLevel l : new ArrayList<>(levels.values())) l.tick();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Saves every level (saved data, blocks, entities), the players and the profile cache. */
    public void saveAll() {
        for (ServerLevel l : levels.values()) l.save();
        playerList.saveAll();
        profileCache.save();
    }

    /** Saves everything and stops ticking (posts nothing; the host posts ServerStoppedEvent). */
    public void stopServer() {
        if (stopped) return;
        saveAll();
        stopped = true;
    }
}
