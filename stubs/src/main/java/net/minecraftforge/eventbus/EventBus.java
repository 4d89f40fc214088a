// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: the plain implementation of IEventBus
// used for MinecraftForge.EVENT_BUS and every mod bus (new EventBus(name)).
//
// Listener types: a listener added with an explicit class is filtered by isInstance. A listener
// added as a bare Consumer (a lambda or method reference carries no reflective parameter type) is
// typed by (1) the Consumer<T> type argument when its class declares one, else (2) by trial: it is
// called, and a ClassCastException thrown at the listener boundary -- the cast the lambda proxy does
// before entering the body, so its top visible frame is deliver() (or a hidden $$Lambda frame and
// then deliver()) and its message names the event class -- means "not this listener's type". The
// verdict is cached per listener and event class, so the trial happens at most once per pair.
package net.minecraftforge.eventbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    public EventBus() {
        this("bus");
    }

    private static final class Listener {
        final Consumer<Event> consumer;
        /** Known event type, or null when the type is found by trial. */
        final Class<?> type;
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(Consumer<Event> consumer, Class<?> type) {
            this.consumer = consumer;
            this.type = type;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        if (consumer == null) throw new NullPointerException("listener");
        listeners.add(new Listener((Consumer<Event>) consumer, declaredType(consumer.getClass())));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        if (consumer == null || eventType == null) throw new NullPointerException("listener");
        listeners.add(new Listener((Consumer<Event>) consumer, eventType));
    }

    /** The T of a class implementing Consumer<T> with a concrete T, else null (lambdas). */
    private static Class<?> declaredType(Class<?> c) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Type t : k.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg && Event.class.isAssignableFrom(arg))
                    return arg;
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        // A snapshot, so listeners added while dispatching see only later events.
        for (Listener l : new ArrayList<>(listeners)) {
            if (event.isCanceled()) break;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
                continue;
            }
            Boolean known = l.accepts.get(event.getClass());
            if (known == Boolean.FALSE) continue;
            try {
                deliver(l, event);
                if (known == null) l.accepts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException e) {
                if (known == null && atBoundary(e, event)) {
                    l.accepts.put(event.getClass(), Boolean.FALSE);
                } else {
                    if (known == null) l.accepts.put(event.getClass(), Boolean.TRUE);
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }

    private static void deliver(Listener l, Event event) {
        l.consumer.accept(event);
    }

    private static boolean atBoundary(ClassCastException e, Event event) {
        String msg = e.getMessage();
        if (msg != null && !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        StackTraceElement[] st = e.getStackTrace();
        if (st.length == 0) return true; // preallocated fast-throw exception: only the proxy cast is possible here
        int i = 0;
        while (i < st.length && st[i].getClassName().contains("$$Lambda")) i++;
        return i < st.length && st[i].getClassName().equals(EventBus.class.getName())
                && st[i].getMethodName().equals("deliver");
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
