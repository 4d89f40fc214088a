// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: posted on each mod
// bus once; registerAboveAll appends a HUD overlay (drawn after all earlier ones) to the host's map.
// The host should pass an insertion-ordered map (LinkedHashMap); ids must be unique.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> out;

    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> out) {
        this.out = out;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (out.containsKey(id)) throw new IllegalStateException("Duplicate overlay id " + id);
        out.put(id, overlay);
    }
}
