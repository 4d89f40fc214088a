// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter (1.20.1, SRG names): a block
// view with face shading, light and biome tint, as block meshing reads it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    /** Directional face shade (0..1). */
    float m_7717_(Direction direction, boolean shaded);

    LevelLightEngine m_5518_();

    /** Biome tint colour (0xRRGGBB) at pos. */
    int m_6171_(BlockPos pos, ColorResolver resolver);

    /** Brightness of one light layer (0..15); this stand-in is fully lit. */
    default int m_45517_(LightLayer layer, BlockPos pos) {
        return 15;
    }

    /** Combined brightness minus ambient darkening. */
    default int m_45524_(BlockPos pos, int ambientDarkening) {
        return Math.max(0, 15 - ambientDarkening);
    }
}
