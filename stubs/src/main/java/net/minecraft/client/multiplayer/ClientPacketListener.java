// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (1.20.1, SRG
// names): the client's side of the play connection and its tab list. The tab list is either kept
// by the host (plain putPlayerInfo / removePlayerInfo) or read live from a source the host sets
// (plain setTabListSource), the way the server's player list would reach a real client.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    @Nullable
    private Supplier<? extends Collection<PlayerInfo>> source;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    /** The network connection. */
    public Connection m_104910_() {
        return connection;
    }

    /** Tab-list entry of a player, or null when not online. */
    @Nullable
    public PlayerInfo m_104949_(UUID id) {
        for (PlayerInfo p : m_105142_()) {
            if (p.m_105312_() != null && id.equals(p.m_105312_().getId())) return p;
        }
        return null;
    }

    /** The online players (tab list). */
    public Collection<PlayerInfo> m_105142_() {
        if (source != null) return List.copyOf(source.get());
        return List.copyOf(players.values());
    }

    public void putPlayerInfo(UUID id, PlayerInfo info) {
        players.put(id, info);
    }

    public void removePlayerInfo(UUID id) {
        players.remove(id);
    }

    /** Reads the tab list from this source from now on (null goes back to the kept entries). */
    public void setTabListSource(@Nullable Supplier<? extends Collection<PlayerInfo>> source) {
        this.source = source;
    }
}
