// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent: posted on MinecraftForge.EVENT_BUS by
// the host when the server starts, before the first tick.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
