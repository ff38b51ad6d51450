package com.zenlevel.lib;

/**
 * A callback whose execution may need to be delayed for some reason.
 *
 * Provides methods for testing whether it needs reinvoking and a default
 * implementation for invoking it if necessary.
 *
 * @param <T> The type of the object passed to the handle method.
 */
public abstract class CheckableCallback<T> implements Callback<T> {

    /**
     * Returns whether the callback needs re-invoking.
     */
    public boolean needsReinvoking() {
        // Defaults to false, so invokeIfNecessary does nothing unless a subclass overrides this.
        return false;
    }

    /**
     * Invokes the callback if necessary.
     *
     * @param t The object being passed to the callback.
     * @return true if the handle method was called.
     */
    public boolean invokeIfNecessary(T t) {
        // The return value reflects needsReinvoking, and handle runs only when it is true.
        boolean wasInvoked = needsReinvoking();
        if (wasInvoked) {
            handle(t);
        }
        return wasInvoked;
    }
}
