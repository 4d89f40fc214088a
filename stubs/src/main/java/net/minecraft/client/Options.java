// Stand-in for Minecraft's net.minecraft.client.Options (1.20.1, SRG names): the game settings the
// mod reads.
package net.minecraft.client;

public class Options {
    /** The HUD is hidden (F1). */
    public boolean f_92062_;
}
