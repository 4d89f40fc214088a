// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (1.20.1): a named sound. Sounds are
// not played here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
