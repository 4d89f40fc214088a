// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (1.20.1): the item of a block; its
// name is the block's name.
package net.minecraft.world.item;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    @Override
    public String descriptionId() { return block.descriptionId(); }

    @Override
    public MutableComponent name(ItemStack stack) { return block.m_49954_(); }
}
