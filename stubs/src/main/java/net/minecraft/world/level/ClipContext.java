// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (1.20.1, SRG names): parameters of
// a ray-cast (start, end, which fluids stop it).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;
    }

    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 from() { return from; }
    public Vec3 to() { return to; }

    /** True if the block at p stops this ray (plain). */
    public boolean blocks(BlockGetter level, BlockPos p) {
        BlockState s = level.m_8055_(p);
        if (!s.m_60812_(level, p).m_83281_()) return true;
        if (fluid != Fluid.NONE && !s.m_60819_().m_76178_()) return true;
        return false;
    }
}
