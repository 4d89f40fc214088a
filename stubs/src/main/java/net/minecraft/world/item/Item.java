// Stand-in for Minecraft's net.minecraft.world.item.Item (1.20.1, SRG names): an item type with its
// max stack size; using it (m_7203_) does nothing unless a subclass says otherwise.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** Use the item in hand (right click in the air); default: pass. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    public int maxStackSize() { return maxStackSize; }

    /** Translation key item.<ns>.<path> (block items use the block's key). */
    public String descriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Display name of a stack of this item (plain). */
    public MutableComponent name(ItemStack stack) {
        return Component.m_237115_(descriptionId());
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered_item" : id.toString();
    }

    /** Item traits builder. */
    public static class Properties {
        int maxStackSize = 64;

        public Properties() {
        }

        /** Max stack size. */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }

        /** Rarity. */
        public Properties m_41497_(Rarity rarity) {
            return this;
        }
    }
}
