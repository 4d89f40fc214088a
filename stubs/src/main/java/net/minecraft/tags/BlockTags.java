// Stand-in for Minecraft's net.minecraft.tags.BlockTags (1.20.1, SRG names + Forge's create):
// the block tags the mod tests. Logs and leaves are evident from the callers; the five "plain"
// common-block tags are not, so they get plain invented ids (minecraft:plain_1..5).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13035_ = vanilla("logs");
    public static final TagKey<Block> f_13106_ = vanilla("leaves");
    public static final TagKey<Block> f_13061_ = vanilla("plain_1");
    public static final TagKey<Block> f_13062_ = vanilla("plain_2");
    public static final TagKey<Block> f_144274_ = vanilla("plain_3");
    public static final TagKey<Block> f_13029_ = vanilla("plain_4");
    public static final TagKey<Block> f_198156_ = vanilla("plain_5");

    private BlockTags() {
    }

    /** A block tag key with that id. */
    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }

    private static TagKey<Block> vanilla(String name) {
        return create(new ResourceLocation("minecraft", name));
    }
}
