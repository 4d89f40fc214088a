// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (1.20.1, SRG names): the online
// players. Plain placeNewPlayer/remove do the login and logout: the player's saved data
// (<world>/playerdata/<uuid>.dat) is loaded or written, it joins or leaves its level, and Forge's
// PlayerLoggedInEvent (after joining) / PlayerLoggedOutEvent (before leaving) is posted on
// MinecraftForge.EVENT_BUS.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Online player by name (any case), or null. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players.values()) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Online player by id, or null. */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        return players.get(id);
    }

    /** All online players (a snapshot, in login order). */
    public List<ServerPlayer> m_11314_() {
        return new ArrayList<>(players.values());
    }

    /**
     * Logs a player in: loads its saved data if any (true is returned then), adds it to the list and
     * its level, remembers its profile, posts PlayerLoggedInEvent.
     */
    public boolean placeNewPlayer(ServerPlayer player) {
        if (players.containsKey(player.m_20148_())) throw new IllegalStateException("already online: " + player.m_36316_().getName());
        boolean loaded = loadPlayerData(player);
        players.put(player.m_20148_(), player);
        player.m_284548_().addPlayer(player);
        if (server.m_129927_() != null) server.m_129927_().add(player.m_36316_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return loaded;
    }

    /** Logs a player out: posts PlayerLoggedOutEvent, saves its data, removes it. */
    public void remove(ServerPlayer player) {
        if (!players.containsKey(player.m_20148_())) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        savePlayerData(player);
        players.remove(player.m_20148_());
        player.m_284548_().removePlayer(player);
        if (player.f_8906_ != null) player.f_8906_.connection.disconnect();
    }

    /** Saves every online player (plain). */
    public void saveAll() {
        for (ServerPlayer p : players.values()) savePlayerData(p);
    }

    private File file(ServerPlayer p) {
        return server.m_129843_(LevelResource.PLAYER_DATA_DIR).resolve(p.m_20149_() + ".dat").toFile();
    }

    /** Writes the player's data file (plain). */
    public void savePlayerData(ServerPlayer p) {
        File f = file(p);
        f.getParentFile().mkdirs();
        try {
            NbtIo.writeCompressed(p.saveWithoutId(new CompoundTag()), f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the player's data file if there is one (plain). */
    public boolean loadPlayerData(ServerPlayer p) {
        File f = file(p);
        if (!f.isFile()) return false;
        try {
            p.load(NbtIo.readCompressed(f));
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
