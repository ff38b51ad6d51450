/*
 * Stand-in for the app's key de-obfuscation. The code hides the "iab.key" value from a reader, and
 * no decoder is written for it: deobfuscate passes its input through unchanged, undecoded.
 */
package com.zenlevel.lib.obfuscation;

public class Base64InvolutaryObDob {
    public String deobfuscate(String obfuscated) {
        return obfuscated;
    }
}
