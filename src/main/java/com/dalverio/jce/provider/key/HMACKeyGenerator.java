package com.dalverio.jce.provider.key;

// Internal implementation for HMAC key generation.

public class HMACKeyGenerator extends RawKeyGenerator {
    public HMACKeyGenerator() {
	super("HMAC", STRENGTH);
    }

    /**
     * No key is ever treated as weak.
     */
    protected boolean isWeak(byte[] bytes) {
	return false;
    }

    /**
     * Every size passes, zero and negative included.
     */
    protected boolean isValidSize(int size) {
	return true;
    }

    // Preset key strength at 128 bits.
    private static final int STRENGTH = 128;
}
