// Stand-in for Forge's net.minecraftforge.client.model.data.ModelData: extra per-block data for
// block models; the mod only passes EMPTY.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
