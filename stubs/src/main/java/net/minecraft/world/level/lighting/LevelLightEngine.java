// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (1.20.1): the light
// engine; this stand-in world is fully lit (no light propagation).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
