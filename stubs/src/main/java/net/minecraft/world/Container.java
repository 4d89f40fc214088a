// Stand-in for Minecraft's net.minecraft.world.Container (1.20.1, SRG names): a fixed set of item
// slots (SimpleContainer, the player's Inventory).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** Slot count. */
    int m_6643_();

    /** All slots empty. */
    boolean m_7983_();

    /** Stack in a slot (the live stack). */
    ItemStack m_8020_(int slot);

    /** Removes up to count items from a slot and returns them. */
    ItemStack m_7407_(int slot, int count);

    /** Removes and returns the whole stack of a slot. */
    ItemStack m_8016_(int slot);

    /** Sets a slot. */
    void m_6836_(int slot, ItemStack stack);

    /** Marks the contents changed. */
    void m_6596_();

    /** Still usable by this player. */
    boolean m_6542_(Player player);

    /** Empties every slot. */
    void m_6211_();
}
