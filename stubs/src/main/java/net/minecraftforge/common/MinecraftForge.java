// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: holds the game event bus
// (server, player, block, tick and client game events are posted here).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {}
}
