// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: only its Context is used -- the
// handler's view of one received packet: direction, sender (server side), and enqueueWork, which
// runs work on the receiving side's main thread at its next tick (server: the sender's server
// execute queue; client: Minecraft's execute queue).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final Connection connection;
        private final NetworkDirection direction;

        /** Plain: made by SimpleChannel for one received packet. */
        public Context(Connection connection, NetworkDirection direction) {
            this.connection = connection;
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a server-bound packet; null for client-bound packets. */
        @Nullable
        public ServerPlayer getSender() {
            if (direction != NetworkDirection.PLAY_TO_SERVER || connection.serverHandler == null) return null;
            return connection.serverHandler.player;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable task = () -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            };
            if (direction.getReceptionSide().isServer()) {
                ServerPlayer sender = getSender();
                if (sender != null) sender.f_8924_.execute(task);
                else task.run(); // no sender, no server to queue on: run now
            } else {
                Minecraft.m_91087_().execute(task);
            }
            return done;
        }

        public void setPacketHandled(boolean handled) {
        }
    }
}
