// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (1.20.1, SRG names): plays
// sounds. Nothing is heard; the sounds played are kept in a list (plain played()).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    /** Plays a sound. */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }

    public void clearPlayed() {
        played.clear();
    }
}
