// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel (1.20.1) with Forge's
// getRenderTypes extension: a block's model; here only which layers it is drawn in.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** The layers the model is drawn in. */
    Iterable<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
