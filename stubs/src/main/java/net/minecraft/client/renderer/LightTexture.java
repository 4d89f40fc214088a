// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (1.20.1, SRG names): the
// light-map texture; only an on/off flag is kept.
package net.minecraft.client.renderer;

public class LightTexture {
    private boolean on;

    /** Turns the light map off. */
    public void m_109891_() {
        on = false;
    }

    /** Turns the light map on. */
    public void m_109896_() {
        on = true;
    }

    public boolean isOn() {
        return on;
    }
}
