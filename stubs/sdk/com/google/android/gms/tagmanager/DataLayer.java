/*
 * Stand-in for Google Tag Manager (not served by any registry here): keeps the pairs pushed to it.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void push(String key, Object value) {
        values.put(key, value);
    }
}
