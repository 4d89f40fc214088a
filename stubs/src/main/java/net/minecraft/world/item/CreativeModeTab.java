// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (1.20.1): a creative inventory
// tab (only its key is used).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;

    public CreativeModeTab(Component title) {
        this.title = title;
    }

    public Component title() { return title; }
}
