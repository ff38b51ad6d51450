/*
 * Stand-in for Google Tag Manager (not served by any registry here): a container's values, read
 * from a JSON object; an absent key gives false, 0 or "".
 */
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;
    private final boolean isDefault;

    Container(JSONObject values, boolean isDefault) {
        this.values = values;
        this.isDefault = isDefault;
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0);
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public boolean isDefault() {
        return isDefault;
    }
}
