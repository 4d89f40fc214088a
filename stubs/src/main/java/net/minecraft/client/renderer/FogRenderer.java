// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer (1.20.1, SRG names): fog state.
// Drawing only: no-op.
package net.minecraft.client.renderer;

public final class FogRenderer {
    private FogRenderer() {}

    /** Fog state call made before drawing terrain layers (no-op). */
    public static void m_109017_() {}
}
