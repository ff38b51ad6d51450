package com.zenlevel.lib;

import java.util.List;

/**
 * Manages a simple change notifier
 *
 * @param <S> The type of the the ChangeNotifier extending the class
 */
public class ChangeNotifier<S extends ChangeNotifier<S>> extends ListenerNotifier<ChangeListener<S>> {

    /**
     * The cast is sound only if every subclass passes itself as S, e.g. class Foo extends
     * ChangeNotifier<Foo>.
     */
    @SuppressWarnings("unchecked")
    protected void notifyChanged() {
        List<ChangeListener<S>> changeListeners = getListeners();
        for (ChangeListener<S> changeListener : changeListeners) {
            // Listeners are called in the order returned by getListeners.
            changeListener.changed((S) this);
        }
    }
}
