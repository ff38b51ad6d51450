/*
 * Stand-in for Google Play services (not served by any registry here): a result that is handed to
 * its callback on the calling thread's looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The result is already at hand, so the time limit is never reached.
     */
    public void setResultCallback(final ResultCallback<R> callback, long maxTime, TimeUnit timeUnit) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
