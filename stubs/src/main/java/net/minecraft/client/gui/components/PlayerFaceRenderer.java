// Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceRenderer (1.20.1, SRG
// names): draws a player's face from a skin texture. Drawing only: no-op.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {}

    public static void m_280354_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {}
}
