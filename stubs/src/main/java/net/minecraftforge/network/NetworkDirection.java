// Stand-in for Forge's net.minecraftforge.network.NetworkDirection: which way a play packet travels.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.CLIENT, LogicalSide.SERVER),
    PLAY_TO_CLIENT(LogicalSide.SERVER, LogicalSide.CLIENT);

    private final LogicalSide reception;

    /**
     * The origin argument is dropped here, while Forge keeps it for getOriginationSide.
     */
    NetworkDirection(LogicalSide origin, LogicalSide reception) {
        this.reception = reception;
    }

    public LogicalSide getReceptionSide() {
        return reception;
    }
}
