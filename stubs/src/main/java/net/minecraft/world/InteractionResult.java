// Stand-in for Minecraft's net.minecraft.world.InteractionResult (1.20.1): outcome of an
// interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
}
