// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the game's registries. They
// start empty; vanilla entries come from the host's static inits (Blocks, Items, EntityType), mod
// entries from DeferredRegister when the host posts RegisterEvent.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "block"), new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<Item> ITEMS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"), new ResourceLocation("minecraft", "pig"));

    private ForgeRegistries() {}
}
