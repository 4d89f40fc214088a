// Stand-in for Minecraft's net.minecraft.core.registries.Registries (1.20.1, SRG names): keys
// naming registries. Plain-named keys serve the stand-ins (tags, host registries).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class Registries {
    /** Dimensions (levels). */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    /** Biomes. */
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");
    /**
     * BLOCK and FLUID carry plain names; the game class names these fields by SRG names, as the
     * two keys above do.
     */
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");
    public static final ResourceKey<Registry<Fluid>> FLUID = key("fluid");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }
}
