// Stand-in for Minecraft's net.minecraft.client.renderer.entity.WolfRenderer (1.20.1, SRG names):
// the wolf's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

/**
 * Adds no collar layer and always returns the wild texture, unlike Minecraft's.
 */
public class WolfRenderer extends MobRenderer<Wolf, WolfModel<Wolf>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/wolf/wolf.png");

    public WolfRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Wolf wolf) {
        return TEXTURE;
    }
}
