// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (1.20.1, SRG names): a
// block's shape as boxes in block-local coordinates (0..1). Build with Shapes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** True if the shape has no volume. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
