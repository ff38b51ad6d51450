/*
 * Stand-in for Google Analytics (not served by any registry here): each hit is written to the log
 * under the tag "Tracker", standing for what Google's servers would receive.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final String TAG = "Tracker";

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + new TreeMap<String, String>(params));
    }
}
