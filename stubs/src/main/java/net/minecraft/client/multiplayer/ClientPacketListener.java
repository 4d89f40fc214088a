// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (1.20.1, SRG
// names): the client's side of the play connection and its tab list. The tab list is read live
// from the integrated server's player list at the other end of the connection, the way the
// server's player-info packets would keep a real client's list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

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
            if (id.equals(p.m_105312_().getId())) return p;
        }
        return null;
    }

    /** The online players (tab list). */
    public Collection<PlayerInfo> m_105142_() {
        if (connection.serverHandler == null) return List.of();
        return connection.serverHandler.server.m_6846_().m_11314_().stream()
                .map(p -> new PlayerInfo(p.m_36316_())).toList();
    }
}
