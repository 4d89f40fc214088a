// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: base of every event posted on an
// IEventBus.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {}

    public boolean isCanceled() {
        return canceled;
    }
}
