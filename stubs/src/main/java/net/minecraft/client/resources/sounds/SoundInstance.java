// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (1.20.1): a sound to
// play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
