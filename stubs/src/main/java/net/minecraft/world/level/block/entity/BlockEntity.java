// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (1.20.1): extra data
// kept at a block position. Plain members for the stand-in host (position, level).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private boolean removed;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public void setLevel(@Nullable Level level) {}
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    /** Marks the data changed (no-op here). */
    public void setChanged() { }
}
