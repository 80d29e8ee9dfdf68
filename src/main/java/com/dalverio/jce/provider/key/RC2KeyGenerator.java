/*
 * Passes RC2 and strength 128 to RawKeyGenerator; no key is ever weak, and only 128 is a valid
 * size.
 */
package com.dalverio.jce.provider.key;

public class RC2KeyGenerator extends RawKeyGenerator {
    public RC2KeyGenerator() {
	super("RC2", STRENGTH);
    }

    protected boolean isWeak(byte[] bytes) {
	return false;
    }

    protected boolean isValidSize(int size) {
	return size == 128;
    }

     // Preset key strength at 128 bits.
    private static final int STRENGTH = 128;
}
