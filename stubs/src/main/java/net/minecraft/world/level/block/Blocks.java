// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (1.20.1, SRG names): the vanilla
// blocks the mod names plus the few the stand-in world is made of, registered into
// ForgeRegistries.BLOCKS by this class's static init (air first, so its state id is 0). Which block
// an f_ constant is cannot be seen from the callers, so those got plain invented choices.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /** air */
    public static final Block f_50016_ = reg("air", new Block(Block.Properties.of().air()));
    /** stone: filler from y 0 up, "rock" for missing sections */
    public static final Block f_50069_ = reg("stone", solid(0x707070));
    /** deepslate: filler below y 0 */
    public static final Block f_152550_ = reg("deepslate", solid(0x646464));
    /** netherrack: filler of the nether */
    public static final Block f_50134_ = reg("netherrack", solid(0x700200));
    /** end_stone: plain block, filler of the end */
    public static final Block f_50259_ = reg("end_stone", solid(0xF7E9A3));
    // plain blocks (invented choices)
    public static final Block f_50062_ = reg("sandstone", solid(0xD8CB9B));
    public static final Block f_50394_ = reg("clay", solid(0xA4A8B8));
    public static final Block f_50129_ = reg("snow_block", solid(0xFFFFFF));
    public static final Block f_50127_ = reg("packed_ice", solid(0x8DB3FA));
    public static final Block f_50354_ = reg("terracotta", solid(0x985F45));
    public static final Block f_50752_ = reg("obsidian", solid(0x191919));
    public static final Block f_50135_ = reg("soul_sand", solid(0x654D3C));
    public static final Block f_50136_ = reg("soul_soil", solid(0x4B392B));
    public static final Block f_50440_ = reg("mycelium", solid(0x6F6369));
    public static final Block f_152497_ = reg("calcite", solid(0xDFE0DC));
    public static final Block f_152597_ = reg("tuff", solid(0x6C6D66));
    /** white_wool: parachute canopy stripe A */
    public static final Block f_50041_ = reg("white_wool", solid(0xE9ECEC));
    /** orange_wool: parachute canopy stripe B */
    public static final Block f_50042_ = reg("orange_wool", solid(0xF07613));
    /** barrel: courier pack and crate body */
    public static final Block f_50618_ = reg("barrel", solid(0x8D6A3D));

    // the stand-in world's own blocks (plain names)
    public static final Block STONE = f_50069_;
    public static final Block DEEPSLATE = f_152550_;
    public static final Block GRASS_BLOCK = reg("grass_block", solid(0x7FB238));
    public static final Block DIRT = reg("dirt", solid(0x976D4D));
    public static final Block COBBLESTONE = reg("cobblestone", solid(0x7A7A7A));
    public static final Block BEDROCK = reg("bedrock", new Block(Block.Properties.of().color(0x555555).strength(-1F)));
    public static final Block SAND = reg("sand", solid(0xF7E9A3));
    public static final Block GRAVEL = reg("gravel", solid(0x837E7E));
    public static final Block COAL_ORE = reg("coal_ore", solid(0x737373));
    public static final Block IRON_ORE = reg("iron_ore", solid(0x87826E));
    public static final Block DIAMOND_ORE = reg("diamond_ore", solid(0x7FA8A8));
    public static final Block DEEPSLATE_DIAMOND_ORE = reg("deepslate_diamond_ore", solid(0x5F7F7F));
    public static final Block OAK_LOG = reg("oak_log", solid(0x8F7748));
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Block.Properties.of().noOcclusion().color(0x007C00)));
    public static final Block OAK_PLANKS = reg("oak_planks", solid(0x8F7748));
    public static final Block GLASS = reg("glass", new Block(Block.Properties.of().noOcclusion().color(0xC0F0FF)));
    public static final Block TORCH = reg("torch", new Block(Block.Properties.of().noCollision().light(14).color(0xFFD86B)));
    public static final Block CHEST = reg("chest", new Block(Block.Properties.of().noOcclusion().color(0x8F7748)
            .shape(RenderShape.ENTITYBLOCK_ANIMATED)));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Block.Properties.of().color(0x4040FF)));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Block.Properties.of().light(15).color(0xFF0000)));

    private Blocks() {
    }

    private static Block solid(int color) {
        return new Block(Block.Properties.of().color(color));
    }

    private static Block reg(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
