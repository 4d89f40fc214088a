// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.storage.StoredItem (a
// small working replacement): one distinct item of a network (key(), a count-1 stack with its tag)
// and its total count() (long), as StorageAccess.aggregate lists them.
package de.peldedor.basedispenser.storage;

import net.minecraft.world.item.ItemStack;

public record StoredItem(ItemStack key, long count) {
}
