/*
 * Turns party, permission and marker state into NBT and pushes it to clients through Net.event.
 * perms, party and markers each send one player's view. permsAll, partyGroup and markersChanged
 * repeat those sends for all online players, for a group's online members, or for players whose
 * marker group changed. Marker data is packed into one binary blob instead of nested tags.
 */
package de.peldedor.commander.server;

import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.Markers;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.party.Parties;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds the payloads the server pushes to clients for permissions, party
 * state and markers.
 */
public final class Sync {

    private Sync() {
    }

    public static void perms(ServerPlayer player) {
        Net.event(player, "perms", Perms.toClient(player));
    }

    public static void permsAll(MinecraftServer server) {
        server.m_6846_().m_11314_().forEach(Sync::perms);
    }

    /**
     * Describes the party as this player sees it: the everyone flag, membership and leader flags,
     * one entry per id from membersOf, and the sender of any pending invite. Offline members carry
     * only id, name, color, leader and online set to false. Online members also get their
     * dimension, position, yaw, health, food, an underground flag and their bed location if one is
     * set.
     */
    public static CompoundTag partyTag(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        Parties parties = Parties.get(server);
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("everyone", parties.everyoneMode());
        Parties.Party party = parties.partyOf(player.m_20148_());
        tag.m_128379_("inParty", party != null);
        tag.m_128379_("leader", parties.isLeader(player.m_20148_()));
        ListTag members = new ListTag();
        List<UUID> ids = parties.membersOf(server, player.m_20148_());
        for (UUID id : ids) {
            CompoundTag member = new CompoundTag();
            member.m_128362_("id", id);
            member.m_128359_("name", parties.nameOf(server, id));
            member.m_128405_("color", parties.colorOf(id));
            member.m_128379_("leader", party != null && id.equals(party.leader));
            ServerPlayer other = Players.get(server, id);
            member.m_128379_("online", other != null);
            if (other != null) {
                member.m_128359_("dim", other.m_9236_().m_46472_().m_135782_().toString());
                member.m_128347_("x", other.m_20185_());
                member.m_128347_("y", other.m_20186_());
                member.m_128347_("z", other.m_20189_());
                member.m_128350_("yaw", other.m_146908_());
                member.m_128350_("health", other.m_21223_());
                member.m_128350_("maxHealth", other.m_21233_());
                member.m_128405_("food", other.m_36324_().m_38702_());
                // rough underground hint: more than 4 blocks below the surface height
                member.m_128379_("underground", other.m_20186_() < other.m_9236_().m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, other.m_146903_(), other.m_146907_()) - 4);
                BlockPos bed = other.m_8961_();
                if (bed != null) {
                    member.m_128359_("bedDim", other.m_8963_().m_135782_().toString());
                    // The bed position is stored packed into a single number, next to its
                    // dimension under bedDim.
                    member.m_128356_("bed", bed.m_121878_());
                }
            }
            members.add(member);
        }
        tag.m_128365_("members", members);
        Parties.Invite inv = parties.inviteFor(player.m_20148_());
        if (inv != null) tag.m_128359_("inviteFrom", inv.from());
        return tag;
    }

    public static void party(ServerPlayer player) {
        Net.event(player, "party", partyTag(player));
    }

    /**
     * anyMember may be any id in the group. Each online member is sent their own party tag.
     */
    public static void partyGroup(MinecraftServer server, UUID anyMember) {
        for (UUID id : Parties.get(server).membersOf(server, anyMember)) {
            ServerPlayer other = Players.get(server, id);
            if (other != null) party(other);
        }
    }

    /**
     * Layout is marker count, each marker, route count, then each route. The readable bytes are
     * copied out and the buffer is released before being wrapped under data.
     */
    public static CompoundTag markersTag(Markers.Group group) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(group.markers.size());
        for (Marker marker : group.markers) marker.write(buf);
        buf.m_130130_(group.routes.size());
        for (Route route : group.routes) route.write(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        buf.release();
        CompoundTag tag = new CompoundTag();
        tag.m_128382_("data", bytes);
        return tag;
    }

    public static void markers(ServerPlayer player) {
        // Each player gets only the marker group visible to them.
        Net.event(player, "markers", markersTag(Markers.get(player.f_8924_).visibleTo(player)));
    }

    /**
     * Push marker group changes to affected players.
     */
    public static void markersChanged(MinecraftServer server) {
        // Players are resent markers only when their group key is among the changed keys. If
        // nothing changed, no player is sent anything.
        Markers markers = Markers.get(server);
        Set<UUID> changed = markers.takeChanged();
        if (changed.isEmpty()) return;
        Parties parties = Parties.get(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (changed.contains(parties.groupKey(player.m_20148_()))) markers(player);
        }
    }
}
