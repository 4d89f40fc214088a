// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas (1.20.1, SRG names):
// only the block atlas id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    /** The block texture atlas. */
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    private TextureAtlas() {}
}
