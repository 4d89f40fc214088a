// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: chooses the connections a
// client-bound packet goes to. PLAYER.with(() -> player) targets that player's connection.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> {
        if (p.f_8906_ == null) throw new IllegalStateException("Player " + p + " has no connection");
        return List.of(p.f_8906_.connection);
    });

    private final Function<T, List<Connection>> resolve;

    private PacketDistributor(Function<T, List<Connection>> resolve) {
        this.resolve = resolve;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolve.apply(input.get()), NetworkDirection.PLAY_TO_CLIENT);
    }

    /** A bound target: the connections to deliver to, resolved when the packet is sent. */
    public static class PacketTarget {
        private final Supplier<List<Connection>> connections;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<Connection>> connections, NetworkDirection direction) {
            this.connections = connections;
            this.direction = direction;
        }

        /** Plain: the target connections. */
        public List<Connection> connections() {
            return connections.get();
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
