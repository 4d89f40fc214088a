// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance (1.20.1, SRG
// names): a plain sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    }

    /** A non-positional UI sound. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
