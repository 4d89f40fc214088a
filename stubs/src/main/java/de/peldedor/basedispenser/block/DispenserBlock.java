// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.block.DispenserBlock (a
// small working replacement): the dispenser block; placing it puts a DispenserBlockEntity, which
// holds the stored items, at its position.
package de.peldedor.basedispenser.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class DispenserBlock extends Block {
    /** Network radius of a newly placed dispenser (plain). */
    public static final int DEFAULT_RADIUS = 16;

    public DispenserBlock(Properties properties) {
        super(properties);
    }

    /** Plain: sets this block at pos with a new, empty dispenser block entity and returns it. */
    public DispenserBlockEntity place(Level level, BlockPos pos) {
        level.setBlock(pos, m_49966_());
        DispenserBlockEntity be = new DispenserBlockEntity(pos, m_49966_(), DEFAULT_RADIUS);
        level.setBlockEntity(be);
        return be;
    }
}
