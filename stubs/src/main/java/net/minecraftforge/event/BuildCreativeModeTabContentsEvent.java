// Stand-in for Forge's net.minecraftforge.event.BuildCreativeModeTabContentsEvent: posted on each
// mod bus once per creative tab; accept() adds an item stack to that tab's contents list.
package net.minecraftforge.event;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> out;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> out) {
        this.tabKey = tabKey;
        this.out = out;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(Supplier<? extends ItemLike> item) {
        accept(new ItemStack(item.get()));
    }

    /** Plain: adds one stack. */
    public void accept(ItemStack stack) {
        out.add(stack);
    }
}
