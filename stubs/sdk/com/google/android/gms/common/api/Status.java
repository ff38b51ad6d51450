/*
 * Stand-in for Google Play services (not served by any registry here): whether a request
 * succeeded.
 */
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
