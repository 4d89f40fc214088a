// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes (1.20.1, SRG names):
// which layer a fluid is drawn in (always the see-through layer here).
package net.minecraft.client.renderer;

import net.minecraft.world.level.material.FluidState;

public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {}

    public static RenderType m_109287_(FluidState fluid) {
        return RenderType.m_110466_();
    }
}
