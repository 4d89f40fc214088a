// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: a bus of listeners typed by their
// event class. addListener(Consumer) infers the type from the listener itself (see EventBus);
// post returns true when the event was canceled.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener that receives only the events its parameter type accepts. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Plain: adds a listener with an explicit event type (used by stand-ins that know the type). */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Posts the event to every listener that accepts it, in the order added; true if canceled. */
    boolean post(Event event);
}
