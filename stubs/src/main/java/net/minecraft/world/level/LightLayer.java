// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (1.20.1): sky or block light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
