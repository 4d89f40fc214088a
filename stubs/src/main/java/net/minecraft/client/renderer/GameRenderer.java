// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (1.20.1, SRG names): owns the
// light map and the shared shaders. Drawing only.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    private final LightTexture lightTexture = new LightTexture();

    /** The position+colour shader. */
    @Nullable
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** The light map. */
    public LightTexture m_109154_() {
        return lightTexture;
    }
}
