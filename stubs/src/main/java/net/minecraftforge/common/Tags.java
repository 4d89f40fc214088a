// Stand-in for Forge's net.minecraftforge.common.Tags: Forge's common tag keys. Their members come
// from data/forge/tags/blocks/*.json on the class path, like every block tag.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    private Tags() {}

    public static class Blocks {
        /** forge:ores */
        public static final TagKey<Block> ORES = forge("ores");
        /** forge:gravel */
        public static final TagKey<Block> GRAVEL = forge("gravel");

        private Blocks() {}

        private static TagKey<Block> forge(String path) {
            return BlockTags.create(new ResourceLocation("forge", path));
        }
    }
}
