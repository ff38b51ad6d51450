package com.zenlevel.lib;

/**
 * Simple interface for handling a callback
 *
 * @param <T> The type of the object for the callback to handle.
 */
public interface Callback<T> {

    /**
     * Handle the callback.
     *
     * @param t The object being passed to the callback.
     */
    public void handle(T t);
}
