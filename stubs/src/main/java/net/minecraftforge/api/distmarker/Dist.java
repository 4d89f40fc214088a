// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist: the physical side (game client with
// integrated server, or dedicated server). Here the game always runs as CLIENT.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
