package com.dalverio.jce.provider.key;

// Internal implementation for RC4 key generation.

public class RC4KeyGenerator extends RawKeyGenerator {
    public RC4KeyGenerator() {
 	super("RC4", STRENGTH);
    }

    protected boolean isWeak(byte[] bytes) {
	// A key shorter than two bytes, or whose first two bytes sum to a
	// multiple of 256, counts as weak.
	if (bytes.length < 2)
	    return true;

	// Bytes are signed, so 0x01 plus 0xFF sums to 0 and 0x80 plus 0x80 to -256; both leave k as 0.
	byte k = (byte)((bytes[0] + bytes[1]) % 256);

	if (k == 0)
	    return true;
	else
	    return false;
    }

    protected boolean isValidSize(int size) {
	// If size is less than 40 bits, or not divisible by 8, or
	// greater than 1024 bits, then it is an invalid size for this
	// cipher.
	if ((size < 40) ||
	    (size > 1024) ||
	    (size % 8 != 0))
	    return false;
	else
	    return true;
    }

    // Preset key strength at 128 bits.
    private static final int STRENGTH = 128;
}
