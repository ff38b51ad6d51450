/*
 * Stand-in for Google Play licensing (not served by any registry here): receives the licence
 * check's answer.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
