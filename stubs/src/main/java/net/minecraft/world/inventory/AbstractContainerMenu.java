// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (1.20.1, SRG names):
// an open container screen's server side: the container it shows (plain members).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    protected AbstractContainerMenu(int containerId) {
    }

    /** Sends the contents to the client (nothing here). */
    public void m_38946_() {
    }

    /** The container shown besides the player's inventory, or null (plain). */
    @Nullable
    public abstract Container container();

    /** Still open for this player (plain). */
    public boolean stillValid(Player player) {
        Container c = container();
        return c == null || c.m_6542_(player);
    }

    /** Called when the player closes the menu (plain). */
    public void removed(Player player) {
    }

    public void setTitle(@Nullable Component title) {}
}
