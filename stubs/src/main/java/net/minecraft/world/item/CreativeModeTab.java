// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (1.20.1): a creative inventory
// tab (only its key is used).
package net.minecraft.world.item;

public class CreativeModeTab {
}
