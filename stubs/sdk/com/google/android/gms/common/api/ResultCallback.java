/*
 * Stand-in for Google Play services (not served by any registry here): receives a PendingResult's
 * result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
