package com.dalverio.jce.provider.key;

//Internal implementation for SDBI key generation
public class SDBIKeyGenerator extends RawKeyGenerator {
    public SDBIKeyGenerator() {
	super("SDBI", STRENGTH);
    }

    /**
     * No key is ever treated as weak.
     */
    protected boolean isWeak(byte[] bytes) {
	return false;
    }

    protected boolean isValidSize(int size) {
	return size == 128;
    }

    // Given a strength value, calculate and return the key size in bits.
    protected int strengthToBits(int strength) {
	// Only 128 is accepted; any other strength throws with the value in the message.
	if (strength == 128)
	    return BIT_LEN;
	else
	    throw new RuntimeException("Invalid strength value (" +
				       strength + ")");
    }

    // The bytes are used unchanged.
    protected byte[] fixUp(byte[] bytes) {
	// Returns the same array object, not a copy.
	return bytes;
    }

    // Preset key strength at 128 bits.
    private static final int STRENGTH = 128;
    private static final int BIT_LEN  = 128;
}
