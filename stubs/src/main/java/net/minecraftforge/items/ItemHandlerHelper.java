// Stand-in for Forge's net.minecraftforge.items.ItemHandlerHelper: giveItemToPlayer puts a stack
// into the player's main inventory (onto matching stacks first) and drops what does not fit at the
// player's feet.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_() || player.m_9236_().f_46443_) return;
        ItemStack rest = stack.m_41777_();
        player.m_150109_().add(rest);
        if (!rest.m_41619_()) player.drop(rest);
    }
}
