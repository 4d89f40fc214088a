// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu (1.20.1, SRG names): a chest menu
// over a container (rows of 9 slots) and the opening player's inventory. Plain takeSlot/takeAll move
// items into the player's inventory as shift-clicking would.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final Container container;

    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(containerId);
        this.inventory = inventory;
        this.container = container;
    }

    /** A 3-row chest menu over the container. */
    public static ChestMenu m_39237_(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(containerId, inventory, container, 3);
    }

    @Override public Container container() { return container; }

    /**
     * Moves a container slot's stack into the player's inventory; what does not fit stays.
     * Returns the number of items moved (0 if the container is no longer valid for the player).
     */
    public int takeSlot(int slot) {
        if (!stillValid(inventory.player)) return 0;
        ItemStack s = container.m_8020_(slot);
        if (s.m_41619_()) return 0;
        int before = s.m_41613_();
        ItemStack moving = s.m_41777_();
        inventory.add(moving);
        int moved = before - moving.m_41613_();
        if (moved > 0) {
            container.m_7407_(slot, moved);
            container.m_6596_();
            m_38946_();
        }
        return moved;
    }

    /** takeSlot for every slot; returns the items moved. */
    public int takeAll() {
        int n = 0;
        for (int i = 0; i < container.m_6643_(); i++) n += takeSlot(i);
        return n;
    }
}
