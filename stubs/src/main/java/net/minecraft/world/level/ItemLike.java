// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (1.20.1): anything that names an item
// (items themselves, blocks through their block item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** The item (plain name). */
    Item asItem();
}
