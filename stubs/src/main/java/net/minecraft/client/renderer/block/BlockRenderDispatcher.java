// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher (1.20.1, SRG
// names, plus Forge's renderBatched): turns blocks into vertices. Every block is a unit cube: one
// quad (4 vertices, given whole through m_5954_) per face, transformed by the pose; when side
// checks are on, a face is left out if the neighbour there is a non-air block that occludes
// (m_60815_). Fluids emit a quad per face whose neighbour holds no fluid and does not occlude.
// Faces are coloured with the block's map colour (plain mapColor()), shaded by the level's m_7717_,
// and carry full light. Stateless, so worker threads may
// share it.
package net.minecraft.client.renderer.block;

import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /** Light packed as block 240 | sky 240 << 16. */
    public static final int FULL_BRIGHT = 0x00F000F0;

    private static final BakedModel CUBE = (state, random, data) -> List.of(RenderType.m_110451_());

    /** The model of a state (a cube drawn in the first block layer). */
    public BakedModel m_110910_(BlockState state) {
        return CUBE;
    }

    /** Writes the block's exposed faces at the pose (block-local 0..1 cube) into the consumer. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose,
                              VertexConsumer consumer, boolean checkSides, RandomSource random,
                              ModelData data, RenderType layer) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (Direction d : Direction.values()) {
            if (checkSides) {
                BlockState next = level.m_8055_(pos.m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()));
                if (!next.m_60795_() && next.m_60815_()) continue;
            }
            float shade = level.m_7717_(d, true);
            face(consumer, m, n, d, shade, colour(state), OverlayTexture.f_118083_, FULL_BRIGHT);
        }
    }

    /** Writes a fluid's exposed faces, in section-local coordinates (pos & 15), into the consumer. */
    public void m_234363_(BlockPos pos, BlockAndTintGetter level, VertexConsumer consumer, BlockState state,
                          FluidState fluid) {
        Matrix4f m = new Matrix4f().translation(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
        Matrix3f n = new Matrix3f();
        for (Direction d : Direction.values()) {
            BlockPos at = pos.m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
            BlockState next = level.m_8055_(at);
            if (!next.m_60819_().m_76178_()) continue;
            if (!next.m_60795_() && next.m_60815_()) continue;
            face(consumer, m, n, d, level.m_7717_(d, true), colour(state), OverlayTexture.f_118083_, FULL_BRIGHT);
        }
    }

    /** Draws a block as a whole cube at the pose into the first block layer of the buffers. */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (buffers == null) return;
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110451_());
        if (consumer == null) return;
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (Direction d : Direction.values()) face(consumer, m, n, d, 1.0F, colour(state), overlay, light);
    }

    /** One quad on the side d of the unit cube. */
    private static void face(VertexConsumer out, Matrix4f m, Matrix3f n, Direction d, float shade, int rgb,
                             int overlay, int light) {
        float r = (rgb >> 16 & 255) / 255.0F * shade;
        float g = (rgb >> 8 & 255) / 255.0F * shade;
        float b = (rgb & 255) / 255.0F * shade;
        int dx = d.m_122429_(), dy = d.m_122430_(), dz = d.m_122431_();
        float[][] corners = corners(dx, dy, dz);
        Vector3f normal = n.transform(new Vector3f(dx, dy, dz));
        float len = normal.length();
        if (len > 0) normal.div(len);
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            Vector4f p = m.transform(new Vector4f(corners[i][0], corners[i][1], corners[i][2], 1.0F));
            out.m_5954_(p.x, p.y, p.z, r, g, b, 1.0F, uv[i][0], uv[i][1], overlay, light,
                    normal.x, normal.y, normal.z);
        }
    }

    /** The block's map colour, white when it has none. */
    private static int colour(BlockState state) {
        int c = state.mapColor() & 0xFFFFFF;
        return c == 0 ? 0xFFFFFF : c;
    }

    /** The four corners of a cube face, counter-clockwise seen from outside. */
    private static float[][] corners(int dx, int dy, int dz) {
        if (dy > 0) return new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
        if (dy < 0) return new float[][] {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}};
        if (dz < 0) return new float[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
        if (dz > 0) return new float[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
        if (dx < 0) return new float[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
        return new float[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
    }
}
