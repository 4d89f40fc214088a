// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD that draws
// the registered overlays; passed to each IGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    public ForgeGui(Minecraft minecraft) {
    }
}
