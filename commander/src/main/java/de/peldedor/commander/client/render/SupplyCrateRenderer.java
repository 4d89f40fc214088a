/*
 * Draws a SupplyCrate from block states and raw vertices rather than from an entity model. The
 * crate block is always drawn at 0.9 scale, centred on the entity. crate.landed() then picks the
 * extra parts. While falling, four striped canopy blocks above the crate sway on a sine of the
 * tick age, with four lines running up to them. Once landed, a pole line and a flag quad in
 * crate.color() wave instead. The base renderer call runs last, after either branch.
 */
package de.peldedor.commander.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.peldedor.commander.supply.SupplyCrate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Falling: crate under a swaying parachute. Landed: crate with a colored flag. */
public class SupplyCrateRenderer extends EntityRenderer<SupplyCrate> {

    private static final BlockState CRATE = Blocks.f_50618_.m_49966_();
    private static final BlockState CANOPY_A = Blocks.f_50041_.m_49966_();
    private static final BlockState CANOPY_B = Blocks.f_50042_.m_49966_();

    public SupplyCrateRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(SupplyCrate crate, float yaw, float pt, PoseStack pose,
            MultiBufferSource buffers, int light) {
        BlockRenderDispatcher blocks = Minecraft.m_91087_().m_91289_();

        pose.m_85836_();
        // Shifting by -0.45 on x and z before scaling to 0.9 centres the block on the entity
        // origin: -0.45 + 0.9 / 2 = 0.
        pose.m_85837_(-0.45, 0, -0.45);
        pose.m_85841_(0.9F, 0.9F, 0.9F);
        blocks.m_110912_(CRATE, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();

        if (!crate.landed()) {
            // four-stripe canopy above the crate, swaying, with lines from the crate's corners up to it
            float sway = (float) Math.sin((crate.f_19797_ + pt) * 0.12) * 4F;
            pose.m_85836_();
            pose.m_85837_(0, 0.9, 0);
            pose.m_252781_(Axis.f_252403_.m_252977_(sway));
            for (int i = 0; i < 4; i++) {
                pose.m_85836_();
                // Stripes start at -1.3 and step by 0.65, so the four together cover -1.3 to 1.3.
                // The outer two sit at 1.75 and the inner two at 1.95, so the middle of the canopy
                // rises higher.
                float off = -1.3F + i * 0.65F;
                float lift = (i == 0 || i == 3) ? 1.75F : 1.95F;
                pose.m_252880_(off, lift, -1.3F);
                pose.m_85841_(0.65F, 0.18F, 2.6F);
                // Even indices use CANOPY_A and odd ones CANOPY_B, giving A, B, A, B across the
                // canopy.
                blocks.m_110912_(i % 2 == 0 ? CANOPY_A : CANOPY_B, pose, buffers, light,
                        OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
            // The matrices are read while the sway rotation is still applied, so the rigging lines
            // tilt with the canopy.
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            float[][] corners = {{-0.4F, -0.4F}, {0.4F, -0.4F}, {0.4F, 0.4F}, {-0.4F, 0.4F}};
            for (float[] c : corners) {
                // Each corner at ±0.4 is pushed out 3.1 times to reach height 1.78. For example,
                // (0.4, -0.4) runs to (1.24, 1.78, -1.24). Both endpoints of a line get the same
                // normal, the direction (tx - c, 1.8, tz - c).
                float tx = c[0] * 3.1F, tz = c[1] * 3.1F;
                lines.m_252986_(m, c[0], 0, c[1]).m_6122_(40, 40, 40, 255).m_252939_(n, tx - c[0], 1.8F, tz - c[1]).m_5752_();
                lines.m_252986_(m, tx, 1.78F, tz).m_6122_(40, 40, 40, 255).m_252939_(n, tx - c[0], 1.8F, tz - c[1]).m_5752_();
            }
            pose.m_85849_();
        } else {
            // landed: pole + colored flag
            int c = crate.color();
            VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            // The pole is one line at (0.3, 0.3) from y 0.81 up to 1.6. The flag hangs from its
            // top at 1.6 down to 1.35.
            lines.m_252986_(m, 0.3F, 0.81F, 0.3F).m_6122_(60, 50, 40, 255).m_252939_(n, 0, 1, 0).m_5752_();
            lines.m_252986_(m, 0.3F, 1.6F, 0.3F).m_6122_(60, 50, 40, 255).m_252939_(n, 0, 1, 0).m_5752_();

            VertexConsumer flag = buffers.m_6299_(RenderType.m_269166_());
            // color() is read as 0xRRGGBB: bits above the low 24 are dropped and alpha is fixed at
            // 255. For example, 0x33CC66 gives r 51, g 204, b 102.
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // The faster sine (0.25 per tick, about 25 ticks per cycle) moves only the free edge
            // at x 0.75, by at most ±0.05. The edge at the pole stays still.
            float wave = (float) Math.sin((crate.f_19797_ + pt) * 0.25) * 0.05F;
            // Vertex order is pole top, pole bottom, free bottom, free top, which traces one quad
            // around its edge.
            flag.m_252986_(m, 0.3F, 1.6F, 0.3F).m_6122_(r, g, b, 255).m_5752_();
            flag.m_252986_(m, 0.3F, 1.35F, 0.3F).m_6122_(r, g, b, 255).m_5752_();
            flag.m_252986_(m, 0.75F, 1.38F + wave, 0.3F).m_6122_(r, g, b, 255).m_5752_();
            flag.m_252986_(m, 0.75F, 1.6F + wave, 0.3F).m_6122_(r, g, b, 255).m_5752_();
        }

        super.m_7392_(crate, yaw, pt, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(SupplyCrate crate) {
        return TextureAtlas.f_118259_;
    }
}
