// Stand-in for Minecraft's net.minecraft.world.item.Items (1.20.1, SRG names): the vanilla items
// the mod names and the stand-in world's block items and a few more, registered into
// ForgeRegistries.ITEMS by the static init (air first). Which item an f_ constant is cannot be seen
// from the callers, so those got plain invented choices that fit the caller's use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    /** air: the "no item" value */
    public static final Item f_41852_ = reg("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
    /** torch (starter shop, Basics x16) */
    public static final Item f_42000_ = block(Blocks.TORCH);
    /** bread (starter shop, Food x8) */
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties()));
    /** cooked_beef (starter shop, Food x8) */
    public static final Item f_42580_ = reg("cooked_beef", new Item(new Item.Properties()));
    /** oak_planks (starter shop, Basics x32) */
    public static final Item f_42647_ = block(Blocks.OAK_PLANKS);
    /** cobblestone (starter shop, Basics x16) */
    public static final Item f_41963_ = block(Blocks.COBBLESTONE);
    /** arrow (starter shop, Combat x16) */
    public static final Item f_42412_ = reg("arrow", new Item(new Item.Properties()));
    /** iron_pickaxe (starter shop, Tools) */
    public static final Item f_42385_ = reg("iron_pickaxe", new Item(new Item.Properties().m_41487_(1)));
    /** potion (starter shop, Combat) */
    public static final Item f_42436_ = reg("potion", new Item(new Item.Properties().m_41487_(1)));
    /** emerald (shop preset icon) */
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));
    /** map (route preset icon) */
    public static final Item f_42676_ = reg("map", new Item(new Item.Properties()));

    // plain-named extras for the stand-in world
    public static final Item TORCH = f_42000_;
    public static final Item BREAD = f_42406_;
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DEEPSLATE = block(Blocks.DEEPSLATE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item COBBLESTONE = f_41963_;
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item DEEPSLATE_DIAMOND_ORE = block(Blocks.DEEPSLATE_DIAMOND_ORE);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item BARREL = block(Blocks.f_50618_);
    public static final Item WHITE_WOOL = block(Blocks.f_50041_);
    public static final Item ORANGE_WOOL = block(Blocks.f_50042_);
    public static final Item COAL = reg("coal", new Item(new Item.Properties()));
    public static final Item RAW_IRON = reg("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = reg("diamond", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = f_42580_;
    public static final Item ARROW = f_42412_;
    public static final Item EMERALD = f_42616_;
    public static final Item BONE = reg("bone", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = reg("rotten_flesh", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = reg("ender_pearl", new Item(new Item.Properties().m_41487_(16)));

    private Items() {
    }

    private static Item block(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return reg(id.getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item reg(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
