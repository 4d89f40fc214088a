package de.peldedor.commander.explore;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * X-ray face detection and coloring: faces of filler blocks that border open blocks are
 * colored by the medium behind them and, in air, by height.
 */
public final class XRay {
    private XRay() {}

    /** Blocks treated as x-ray filler. */
    public static final TagKey<Block> FILLER = BlockTags.create(new ResourceLocation("rkdcommander", "xray_filler"));

    public enum Medium {AIR, WATER, LAVA}

    /** Exposed face of a filler block. */
    public record Face(Direction dir, Medium medium, boolean surface) {}

    public static boolean filler(BlockState s) {
        return s.m_204336_(FILLER);
    }

    public static boolean open(BlockState s) {
        // Air and liquid blocks are open even if they also carry the filler tag.
        if (s.m_60795_() || s.m_60734_() instanceof LiquidBlock) return true;
        // Filler is never open, so two adjacent filler blocks never expose faces to each other.
        return !filler(s) && !SectionCodec.opaque(s);
    }

    public static Medium medium(BlockState s) {
        FluidState fluid = s.m_60819_();
        // Lava is tested first, so a fluid in both tags is LAVA.
        if (fluid.m_205070_(FluidTags.f_13132_)) return Medium.LAVA;
        if (fluid.m_205070_(FluidTags.f_13131_)) return Medium.WATER;
        return Medium.AIR;
    }

    /** Opaque block that counts as ground; logs and leaves do not. */
    public static boolean ground(BlockState s) {
        return SectionCodec.opaque(s) && !s.m_204336_(BlockTags.f_13035_) && !s.m_204336_(BlockTags.f_13106_);
    }

    /** Adds the faces of a filler block that border a known, open neighbour. */
    public static void faces(Blocks b, int x, int y, int z, List<Face> out) {
        if (!filler(b.get(x, y, z))) return;
        for (Direction d : Direction.values()) {
            int nx = x + d.m_122429_(), ny = y + d.m_122430_(), nz = z + d.m_122431_();
            // Unknown neighbours are skipped, so no face is added toward blocks outside the known
            // data.
            if (!b.known(nx, ny, nz)) continue;
            BlockState n = b.get(nx, ny, nz);
            // surface holds only when the neighbour lies strictly above its column top.
            if (open(n)) out.add(new Face(d, medium(n), ny > b.top(nx, nz)));
        }
    }

    public static int color(Medium m, int y, Direction d, int seaLevel, int topY) {
        float r, g, b;
        if (m == Medium.WATER) {
            r = 0.25F; g = 0.5F; b = 1F;
        } else if (m == Medium.LAVA) {
            r = 1F; g = 0.45F; b = 0.1F;
        } else {
            // hue shifts with height between seaLevel and topY
            float t = Math.max(0F, Math.min(1F, (float) (y - seaLevel) / Math.max(1, topY - seaLevel)));
            float hue = 0.80F - 0.72F * t;
            int rgb = Mth.m_14169_(hue, 0.62F, 1F);
            r = ((rgb >> 16) & 0xFF) / 255F;
            g = ((rgb >> 8) & 0xFF) / 255F;
            b = (rgb & 0xFF) / 255F;
        }
        // fixed per-direction face shading
        float shade = switch (d) {
            case UP -> 1F;
            case DOWN -> 0.55F;
            case NORTH, SOUTH -> 0.82F;
            case EAST, WEST -> 0.68F;
        };
        // Shade never exceeds 1, so each channel stays within 0..255. The result carries no alpha
        // byte.
        return ((int) (r * shade * 255) << 16) | ((int) (g * shade * 255) << 8) | (int) (b * shade * 255);
    }

    /** Block access for face detection. */
    public interface Blocks {
        boolean known(int x, int y, int z);

        net.minecraft.world.level.block.state.BlockState get(int x, int y, int z);

        /** Column top at x, z. */
        int top(int x, int z);
    }
}
