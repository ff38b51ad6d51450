/*
 * Stand-in for Facebook's app events (an ad service, not rebuilt here): it logs the activation.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp: " + applicationId + " for " + context.getPackageName());
    }
}
