/*
 * Looks up a player by UUID through the server's m_6846_().m_11259_ and falls back to the TEST map
 * when that returns null; a null id returns null at once.
 */
package de.peldedor.commander.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Resolves online players, falling back to players registered in TEST. */
public final class Players
{
    /**
     * A concurrent map, so entries can be added or removed from other threads while lookups read
     * it.
     */
    public static final Map<UUID, ServerPlayer> TEST = new ConcurrentHashMap<>();

    private Players() {}

    public static @Nullable ServerPlayer get(net.minecraft.server.MinecraftServer server, @Nullable UUID id)
    {
        if (id == null) return null;
        ServerPlayer p = server.m_6846_().m_11259_(id);
        return p != null ? p : TEST.get(id);
    }
}
