package com.dalverio.jce.provider.key;

public class IDEAKeyGenerator extends RawKeyGenerator {
    public IDEAKeyGenerator() {
	// Calling the RawKeyGenerator constructor.
	super("IDEA", STRENGTH);
    }

    /**
     * Reads indexes up to 15, so the array needs at least 16 bytes. A key is weak only when the
     * outer zero-bit pattern holds and one of the two inner tests also holds.
     */
    protected boolean isWeak(byte[] bytes) {
		if ((bytes[ 0] == 0) && (bytes[ 1] == 0) && (bytes[ 2] == 0) && ((bytes[ 3] & 0xc0) == 0)
		  && ((bytes[ 5] & 0x7f) == 0) && (bytes[ 6] == 0) && (bytes[ 7] == 0) && (bytes[ 8] == 0)
		  && ((bytes[10] & 0x0f) == 0) && (bytes[11] == 0) && ((bytes[12] & 0xe0) == 0))
		{
		  // Weak by key shifting resulting in bitstream of zeros into WORD1.
		  if (((bytes[3] & 0x07) == 0) && (bytes[4] == 0) && (bytes[5] == 0) && ((bytes[9] & 0x1f) == 0) && (bytes[10] == 0) && (bytes[12] == 0) && ((bytes[13] & 0xfe) == 0)) return true;

		  // Otherwise weak when the low five bits of the last byte are zero.
		  if ((bytes[15] & 0x1f) == 0) return true;

		  return false;
		}

		return false;
    }

    protected boolean isValidSize(int size) {
	return(size == 128);
    }

    // Preset key strength at 128 bits.
    private static final int STRENGTH = 128;
}
