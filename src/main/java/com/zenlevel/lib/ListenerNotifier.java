package com.zenlevel.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for objects that keep a list of listeners and notify them.
 *
 * @param <T> The type of listener being notified
 */
public class ListenerNotifier<T extends Listener> {

    private List<T> listeners = new ArrayList<T>();

    public void addListener(T listener) {
        listeners.add(listener);
    }

    /**
     * Returns the listeners in the order they were added.
     */
    protected List<T> getListeners() {
        return listeners;
    }
}
