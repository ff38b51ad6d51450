/*
 * Stand-in for Google Play licensing (not served by any registry here): the obfuscator the policy
 * would store licence answers with. No answer is ever stored, so it obfuscates nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
