// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (1.20.1): a ray hit on a
// block face (or a miss). Plain-named members only.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean miss) {
        super(location);
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(location, direction, pos, true);
    }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
