/*
 * Draws courier wolves with the standard wolf renderer plus one extra layer, which draws the PACK
 * block state at a fixed offset and scale relative to the wolf's pose. A CourierDog whose
 * isLeaving() is true is drawn without the pack, so a departing courier looks like a plain wolf.
 */
package de.peldedor.commander.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.peldedor.commander.supply.CourierDog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.WolfModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class CourierDogRenderer extends WolfRenderer {

    public CourierDogRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The layer is added once per renderer instance and gets this renderer as its parent.
        m_115326_(new PackLayer(this));
    }

    private static final class PackLayer extends RenderLayer<Wolf, WolfModel<Wolf>> {

        /**
         * Built once when the class loads and shared by every draw. It is the same block state as
         * the supply crate's CRATE.
         */
        private static final BlockState PACK = Blocks.f_50618_.m_49966_();

        PackLayer(RenderLayerParent<Wolf, WolfModel<Wolf>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, Wolf wolf,
                float limbSwing, float limbSwingAmount, float pt, float age, float headYaw, float headPitch) {
            // Only a CourierDog can hide the pack; any other Wolf passed to this layer always gets
            // it.
            if (wolf instanceof CourierDog dog && dog.isLeaving()) return;
            pose.m_85836_();
            pose.m_85837_(-0.14, 0.4, -0.22);
            // With 0.28 on x and y against 0.36 on z, the block comes out about 29% longer along z
            // than it is wide or tall.
            pose.m_85841_(0.28F, 0.28F, 0.36F);
            Minecraft.m_91087_().m_91289_()
                    .m_110912_(PACK, pose, buffers, light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }
}
