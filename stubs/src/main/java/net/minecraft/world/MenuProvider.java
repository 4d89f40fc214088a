// Stand-in for Minecraft's net.minecraft.world.MenuProvider (1.20.1): makes a container menu for a
// player (plain member names; the mod only passes providers to ServerPlayer.m_5893_).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);

    Component displayName();
}
