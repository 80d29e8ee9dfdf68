/*
 * Padding that adds nothing: encode passes data through only when its length is a whole number of
 * blocks, and decode returns its input unchanged.
 */
package kl.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class NoPadding implements Padding {

    public byte[] encode( byte[ ] pwData, int nBlockSize ) throws IllegalBlockSizeException {
	// For example, 32 bytes with block size 16 pass, but 30 bytes throw.
	if( pwData.length % nBlockSize != 0 ) {
	    throw new IllegalBlockSizeException( "NoPadding requires data to be in multiples of the block size" );
	}

	// Returns the caller's array itself, not a copy.
	return pwData;
    }

    /**
     * Returns the same array instance; nothing is stripped or checked.
     */
    public byte[] decode( byte[ ] pwData ) throws BadPaddingException {
	return pwData;
    }

}
