// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent: posted on
// MinecraftForge.EVENT_BUS by the client when the local player joins a world (LoggingIn) and when
// it leaves it (LoggingOut).
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public ClientPlayerNetworkEvent(@Nullable LocalPlayer player, @Nullable Connection connection) {
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, Connection connection) {
            super(player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player, @Nullable Connection connection) {
            super(player, connection);
        }
    }
}
