// Stand-in for Fabric API's Event: the listeners registered for one event, called in order by the server.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();

    public Event() {
        ALL.add(this);
    }

    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return List.copyOf(listeners); }

    /** Drops every listener of every event, before the mods are initialised again. */
    public static void clearAll() {
        for (Event<?> e : ALL) e.listeners.clear();
    }
}
