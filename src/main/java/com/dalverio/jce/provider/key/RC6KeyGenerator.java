package com.dalverio.jce.provider.key;

public final class RC6KeyGenerator extends RawKeyGenerator {
    public RC6KeyGenerator() {
	// The default strength here is 256, while isValidSize also accepts 128 and 192.
	super("RC6", STRENGTH);
    }

  /**
   * Given the byte representation, determine if the key should be classified
   * as weak.
   */
    protected boolean isWeak(byte[] bytes) {
	// Always false, so no key is discarded as weak.
	return false;
    }

  /**
   * The key size should be either 128, 192, or 256 bits.
   */
    protected boolean isValidSize(int size) {
	return (size == 128) || (size == 192) || (size == 256);
    }

    // Preset key strength at 256 bits on default.
    private static final int STRENGTH = 256;
}
