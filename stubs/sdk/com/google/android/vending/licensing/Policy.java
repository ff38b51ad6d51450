/*
 * Stand-in for Google Play licensing (not served by any registry here): a licence policy, with the
 * reason codes the licence check reports.
 */
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
