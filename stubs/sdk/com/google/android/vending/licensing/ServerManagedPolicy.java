/*
 * Stand-in for Google Play licensing (not served by any registry here): the policy the app hands
 * to the licence checker. It keeps nothing, since the stand-in licence server always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
