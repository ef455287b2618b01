// Stand-in for the Fabric API's Event (the host's type, not the real one): listeners are registered,
// and the stand-in game calls each of them when the event fires.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public void fire(Consumer<T> call) {
        this.listeners.forEach(call);
    }
}
