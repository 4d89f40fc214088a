// Stand-in for Minecraft's net.minecraft.world.level.ColorResolver (1.20.1, SRG names): computes a
// tint colour from a biome and a position.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    /** Tint colour 0xRRGGBB for the biome at x, z. */
    int m_130045_(Biome biome, double x, double z);
}
