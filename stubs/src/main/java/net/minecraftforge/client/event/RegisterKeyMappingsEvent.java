// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: posted on each mod
// bus once; register() adds a key binding to the host's list.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> out;

    public RegisterKeyMappingsEvent(List<KeyMapping> out) {
        this.out = out;
    }

    public void register(KeyMapping key) {
        out.add(key);
    }
}
