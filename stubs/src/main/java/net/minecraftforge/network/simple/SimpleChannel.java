// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: a channel of indexed message
// types over the in-memory Connection. Sending encodes the message now (index byte + the encoder's
// payload through FriendlyByteBuf) and queues the bytes on the connection; on delivery the other
// side reads the index, decodes with the registered decoder and calls the handler with a Context.
// A type registered for one direction only is refused in the other.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    /**
     * Here the version and both predicates are read only by isRemotePresent; no handshake refuses
     * a peer over a version mismatch, as Forge's does.
     */
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        boolean allows(NetworkDirection d) {
            return direction.isEmpty() || direction.get() == d;
        }
    }

    /** Plain: made by NetworkRegistry.newSimpleChannel. */
    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted,
            Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, messageType, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byClass.containsKey(messageType))
            throw new IllegalArgumentException("Message type " + messageType.getName() + " registered twice on " + name);
        MessageType<M> t = new MessageType<>(index, messageType, encoder, decoder, handler, direction);
        byIndex.put(index, t);
        byClass.put(messageType, t);
    }

    /** Sends a client-bound message to the target's connections. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] data = encode(message, target.getDirection());
        if (data == null) return;
        for (Connection c : target.connections()) {
            NetworkDirection d = target.getDirection();
            if (d == NetworkDirection.PLAY_TO_CLIENT) c.sendToClient(() -> receive(c, d, data));
            else c.sendToServer(() -> receive(c, d, data));
        }
    }

    /** Sends a server-bound message over the client's connection. */
    public <M> void sendToServer(M message) {
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        if (listener == null) throw new IllegalStateException("Not connected to a server");
        Connection c = listener.m_104910_();
        byte[] data = encode(message, NetworkDirection.PLAY_TO_SERVER);
        if (data == null) return;
        c.sendToServer(() -> receive(c, NetworkDirection.PLAY_TO_SERVER, data));
    }

    /** True when the other end of the connection has this channel with an accepted version. */
    public boolean isRemotePresent(@Nullable Connection connection) {
        // Forge looks at the channels the remote announced during its handshake, but this stub
        // gives false for any connection that is not in memory. Otherwise it tests its own version
        // against both of its own predicates.
        if (connection == null || !connection.isConnected() || !connection.isMemoryConnection()) return false;
        // Both ends run in this process with this very channel, so the remote version is ours.
        String v = version.get();
        return clientAccepted.test(v) && serverAccepted.test(v);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <M> byte[] encode(M message, NetworkDirection direction) {
        MessageType<M> t = (MessageType<M>) byClass.get(message.getClass());
        if (t == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        if (!t.allows(direction)) {
            LOGGER.error("Attempted to send {} with disallowed direction {} on {}", t.type().getSimpleName(), direction, name);
            return null;
        }
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(t.index());
        t.encoder().accept(message, new FriendlyByteBuf(raw));
        byte[] data = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), data);
        raw.release();
        return data;
    }

    private void receive(Connection connection, NetworkDirection direction, byte[] data) {
        ByteBuf raw = Unpooled.wrappedBuffer(data);
        int index = raw.readUnsignedByte();
        MessageType<?> t = byIndex.get(index);
        if (t == null) {
            LOGGER.error("Received unknown message index {} on {}", index, name);
            return;
        }
        if (!t.allows(direction)) {
            LOGGER.error("Received {} with disallowed direction {} on {}", t.type().getSimpleName(), direction, name);
            return;
        }
        handle(t, new FriendlyByteBuf(raw), new NetworkEvent.Context(connection, direction));
    }

    private static <M> void handle(MessageType<M> t, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M message = t.decoder().apply(buf);
        t.handler().accept(message, () -> context);
    }
}
