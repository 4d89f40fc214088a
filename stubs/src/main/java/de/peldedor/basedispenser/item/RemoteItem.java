// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.item.RemoteItem (a small
// working replacement): the basedispenser:remote item; a bound remote's NBT holds BoundDimension
// (the dimension id as a string) and BoundPos (the dispenser's position as a packed long).
package de.peldedor.basedispenser.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RemoteItem extends Item {
    public RemoteItem(Properties properties) {
        super(properties);
    }

    /** Plain: binds the remote stack to the dispenser at pos in level. */
    public static void bind(ItemStack remote, Level level, BlockPos pos) {
        CompoundTag tag = remote.getOrCreateTag();
        tag.m_128359_("BoundDimension", level.m_46472_().m_135782_().toString());
        tag.m_128356_("BoundPos", pos.m_121878_());
    }
}
