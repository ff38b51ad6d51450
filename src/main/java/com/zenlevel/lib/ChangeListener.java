package com.zenlevel.lib;

/**
 * Interface that listens for changes to a given object
 *
 * @param <T> The type of changing object being listened to
 */
public interface ChangeListener<T extends ChangeNotifier<T>> extends Listener {

    /**
     * Receives the notifier itself, typed as its own subclass.
     */
    public void changed(T object);
}
