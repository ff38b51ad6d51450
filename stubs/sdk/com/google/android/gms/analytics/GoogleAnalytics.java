/*
 * Stand-in for Google Analytics (not served by any registry here): hands out trackers that write
 * their hits to the log in place of Google's servers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * @param configResId The tracker's XML configuration, unused here (0 when the app has none).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
