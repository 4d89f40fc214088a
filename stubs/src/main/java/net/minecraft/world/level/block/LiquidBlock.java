// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock (1.20.1): a block made of a
// fluid (water, lava).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties.liquid(fluid));
    }
}
