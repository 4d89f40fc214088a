// Stand-in for Minecraft's net.minecraft.world.inventory.MenuConstructor (1.20.1): builds a menu from
// a container id, the player's inventory and the player.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
