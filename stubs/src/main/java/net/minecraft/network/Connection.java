// Stand-in for Minecraft's net.minecraft.network.Connection (1.20.1): here an in-memory link between
// the integrated server and the local client. Packets are queued as deliveries: sendToServer /
// sendToClient queue, tickServerSide (run by the server each tick) and tickClientSide (run by the
// client each tick) drain their queue in order. serverHandler is the server's listener for the
// player on this connection (set by ServerGamePacketListenerImpl), so packets can name the sender.
package net.minecraft.network;

import java.util.ArrayDeque;

import javax.annotation.Nullable;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final ArrayDeque<Runnable> toServer = new ArrayDeque<>();
    private final ArrayDeque<Runnable> toClient = new ArrayDeque<>();
    private boolean open = true;

    /** Plain: the server-side listener of the player on this connection, or null before login. */
    @Nullable
    public ServerGamePacketListenerImpl serverHandler;

    public Connection() {}

    /** Plain: queues a delivery to the server, run at the server's next tickServerSide(). */
    public void sendToServer(Runnable delivery) {
        if (open) toServer.add(delivery);
    }

    /** Plain: queues a delivery to the client, run at the client's next tickClientSide(). */
    public void sendToClient(Runnable delivery) {
        if (open) toClient.add(delivery);
    }

    /** Plain: runs the server-bound deliveries queued so far (later ones wait for the next tick). */
    public void tickServerSide() {
        drain(toServer);
    }

    /** Plain: runs the client-bound deliveries queued so far. */
    public void tickClientSide() {
        drain(toClient);
    }

    private static void drain(ArrayDeque<Runnable> queue) {
        // Only what is queued now; if a delivery throws, the rest stays queued for the next tick.
        for (int n = queue.size(); n > 0; n--) {
            Runnable r = queue.poll();
            if (r == null) break;
            r.run();
        }
    }

    /** Plain: closes the link; queued and later deliveries are dropped. */
    public void disconnect() {
        open = false;
        toServer.clear();
        toClient.clear();
    }

    public boolean isConnected() {
        return open;
    }

    /** Plain: true for this in-memory link (both ends in one process). */
    public boolean isMemoryConnection() {
        return true;
    }
}
