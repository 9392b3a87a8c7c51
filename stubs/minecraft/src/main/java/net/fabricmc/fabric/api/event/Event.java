/* Stand-in for Fabric API: an event's listeners, called in registration order through its invoker. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> EVENTS = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The factory makes the invoker from the live list of listeners. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        EVENTS.add(this);
    }

    public void register(T listener) {
        // Null is accepted here; Fabric's register rejects a null listener.
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Stand-in only: forgets every listener, so that a new game in the same JVM starts clean. */
    public static void clearAll() {
        EVENTS.forEach(event -> event.listeners.clear());
    }
}
