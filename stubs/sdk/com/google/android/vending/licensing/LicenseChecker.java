/*
 * Stand-in for Google Play licensing and its licence server, which can't be had here. The licence
 * server always refuses: every check answers dontAllow(Policy.NOT_LICENSED).
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i(TAG, "Licence server stand-in: not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
        Log.i(TAG, "Licence checker destroyed");
    }
}
