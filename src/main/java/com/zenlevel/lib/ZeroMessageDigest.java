package com.zenlevel.lib;

import java.security.MessageDigest;

/**
 * Fallback digest for platforms lacking the requested algorithm: it ignores its input and digests
 * to zero bytes.
 */
public class ZeroMessageDigest extends MessageDigest {

    public ZeroMessageDigest() {
        super("Zero");
    }

    @Override
    protected void engineUpdate(byte input) {
        // Input is ignored
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        // Input is ignored
    }

    @Override
    protected byte[] engineDigest() {
        return new byte[0];
    }

    @Override
    protected void engineReset() {
        // No state to reset
    }
}
