// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (1.20.1): the menu a player
// has open when no other container is open.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
    }

    @Nullable @Override
    public Container container() {
        return null;
    }
}
