// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (1.20.1, SRG
// names): the damage/flash overlay; only the "no overlay" value is used.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No overlay (packed u 0, v 10). */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
