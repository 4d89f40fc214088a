// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (1.20.1, SRG names): plays
// sounds. Nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Plays a sound. */
    public void m_120367_(SoundInstance sound) {
    }
}
