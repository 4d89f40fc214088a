// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent: posted on MinecraftForge.EVENT_BUS by
// the host after the server stopped and saved.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
