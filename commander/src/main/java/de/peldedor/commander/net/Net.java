/*
 * Sets up one versioned network channel that carries three message types and routes each received
 * message to server or client logic on the main thread. register must run before anything is sent.
 * The generic Msg travels in both directions and is dispatched by its kind string, while section
 * and trail batches are registered as client-bound only. Server code sends through send, event,
 * toast and sound, which hand the message to the testSink hook when the player has no live
 * connection. Client code sends through toServer.
 */
package de.peldedor.commander.net;

import de.peldedor.commander.Commander;
import de.peldedor.commander.client.ClientNet;
import de.peldedor.commander.server.ServerNet;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Net {
    private static final String PROTOCOL = "1";
    /**
     * Both sides compare the same PROTOCOL string, so a peer that reports a different value is
     * refused the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rkdcommander", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private Net() {
    }

    public static void register() {
        // The numeric ids are part of the wire format, so both sides must register the same
        // classes under the same numbers. Msg is given no direction, so it is accepted from either
        // side.
        CHANNEL.registerMessage(0, Msg.class, Msg::encode, Msg::decode, Net::handleMsg);
        CHANNEL.registerMessage(1, SectionsMsg.class, SectionsMsg::encode, SectionsMsg::decode, Net::handleSections,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, TrailMsg.class, TrailMsg::encode, TrailMsg::decode, Net::handleTrail,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** Typed name plus NBT payload. */
    public record Msg(String kind, CompoundTag tag) {
        /**
         * Writes kind first and then the tag, and decode reads them back in that same order.
         */
        void encode(FriendlyByteBuf buf) {
            buf.m_130070_(kind);
            buf.m_130079_(tag);
        }

        static Msg decode(FriendlyByteBuf buf) {
            String kind = buf.m_130277_();
            CompoundTag tag = buf.m_130260_();
            // A null tag read from the buffer becomes an empty compound, so handlers always get a
            // non-null tag.
            return new Msg(kind, tag == null ? new CompoundTag() : tag);
        }
    }

    private static void handleMsg(Msg msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isServer()) {
            // The sender is read on the network thread, before the work is queued.
            ServerPlayer player = c.getSender();
            // The handler runs later on the main thread, and a message with no sender is dropped
            // without effect.
            c.enqueueWork(() -> {
                if (player != null) {
                    try {
                        ServerNet.handle(player, msg.kind(), msg.tag());
                    } catch (RuntimeException e) {
                        Commander.LOGGER.warn("Bad commander message '{}' from {}", msg.kind(),
                                player.m_36316_().getName(), e);
                    }
                }
            });
        } else {
            // The nested supplier keeps ClientNet from being touched on a dedicated server, and
            // the call only runs on the client dist.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientNet.handle(msg.kind(), msg.tag())));
        }
        // The packet is marked handled right away, because the real work is only scheduled at this
        // point.
        c.setPacketHandled(true);
    }

    private static void handleSections(SectionsMsg msg, Supplier<NetworkEvent.Context> ctx) {
        // Uses the same deferred, client-only dispatch as the client branch of handleMsg.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientNet.sections(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static void handleTrail(TrailMsg msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientNet.trail(msg)));
        ctx.get().setPacketHandled(true);
    }

    /** Test hook: receives messages that cannot be sent over a connection. */
    public static BiConsumer<ServerPlayer, Object> testSink;

    /** Sends a message to a player; without a connection it goes to the test hook, if set. */
    public static void send(ServerPlayer player, Object message) {
        // Fake players and players whose connection field is null cannot receive packets. When
        // testSink is unset, the message is simply dropped.
        if (player instanceof FakePlayer || player.f_8906_ == null) {
            if (testSink != null) testSink.accept(player, message);
            return;
        }
        // Delivers the message to this one player's connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /** Typed event (e.g. toast) to one player. */
    public static void event(ServerPlayer player, String kind, CompoundTag tag) {
        send(player, new Msg(kind, tag));
    }

    /** Client -> server typed request. */
    public static void toServer(String kind, CompoundTag tag) {
        // On the server this arrives in handleMsg and is dispatched by its kind through
        // ServerNet.handle.
        CHANNEL.sendToServer(new Msg(kind, tag));
    }

    // --- toast events ---------------------------------------------------------------

    /** Sends a toast with the given lines to a player. */
    public static void toast(ServerPlayer player, List<Component> lines, boolean ok) {
        CompoundTag t = new CompoundTag();
        ListTag list = new ListTag();
        // Each component is stored as its serialized string, in list order, under "lines", with
        // the ok flag beside it.
        for (Component c : lines) list.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
        t.m_128365_("lines", list);
        t.m_128379_("ok", ok);
        event(player, "toast", t);
    }

    public static void toast(ServerPlayer player, Component line, boolean ok) {
        // Wraps a single line in a list and delegates to the list overload.
        toast(player, List.of(line), ok);
    }

    public static void sound(ServerPlayer player, String name) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("name", name);
        event(player, "sound", t);
    }
}
