// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (1.20.1): a biome's tint colours
// (plain fields; the mod only passes biomes around).
package net.minecraft.world.level.biome;

public class Biome {
    private final int grassColor;
    private final int foliageColor;
    private final int waterColor;

    public Biome(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public int grassColor() { return grassColor; }
    public int foliageColor() { return foliageColor; }
    public int waterColor() { return waterColor; }
}
