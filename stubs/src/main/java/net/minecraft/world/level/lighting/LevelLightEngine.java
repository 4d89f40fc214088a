// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (1.20.1): the light
// engine; this stand-in world is fully lit (no light propagation), so every query gives 15.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    /** Brightness of a layer at pos (plain). */
    public int brightness(LightLayer layer, BlockPos pos) {
        return 15;
    }

    /** Combined brightness minus ambient darkening (plain). */
    public int rawBrightness(BlockPos pos, int ambientDarkening) {
        return Math.max(0, 15 - ambientDarkening);
    }
}
