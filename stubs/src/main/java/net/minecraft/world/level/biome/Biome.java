// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (1.20.1): a biome (the mod only
// passes biomes around).
package net.minecraft.world.level.biome;

public class Biome {
    public Biome(int grassColor, int foliageColor, int waterColor) {
    }
}
