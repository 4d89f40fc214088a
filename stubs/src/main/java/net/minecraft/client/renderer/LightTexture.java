// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (1.20.1, SRG names): the
// light-map texture; turning it off and on does nothing.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Turns the light map off. */
    public void m_109891_() {
    }

    /** Turns the light map on. */
    public void m_109896_() {
    }
}
