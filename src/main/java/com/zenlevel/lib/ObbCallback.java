package com.zenlevel.lib;

import android.content.Context;

/**
 * A callback that occurs when the availability of the Expansion File system has been confirmed.
 *
 * It must be handled manually by those extending the class.
 */
public abstract class ObbCallback{

    /**
     * Handle the callback.
     *
     * @param context The context of the application.
     * @param path The file path to the main expansion file for your app.
     */
    public abstract void handle(Context context, String path);

    /**
     * Returns whether the callback needs re-invoking.
     */
    public boolean needsReinvoking() {
        // Defaults to false, so invokeIfNecessary never calls handle unless a subclass overrides
        // this.
        return false;
    }

    /**
     * Invokes the callback if necessary.
     *
     * @return true if the handle method was called.
     */
    public boolean invokeIfNecessary(Context context, String path) {
        // handle runs only when needsReinvoking is true, and the return value says whether it ran.
        boolean wasInvoked = needsReinvoking();
        if (wasInvoked) {
            handle(context,path);
        }
        return wasInvoked;
    }
}
