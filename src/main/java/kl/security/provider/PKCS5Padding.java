/*
 * Pads by appending between 1 and nBlockSize bytes, each holding the pad count; decode reads that
 * count from the last byte, checks every pad byte, then returns the bytes before them.
 */
package kl.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PKCS5Padding implements Padding {

    public byte[] encode( byte[ ] pwData, int nBlockSize ) throws IllegalBlockSizeException {
	// Data that already fills whole blocks still gets a full block of padding. For example, 13
	// bytes with block 8 gives pad 3 and 16 bytes out, while 16 bytes gives pad 8 and 24 bytes
	// out.
	int iPaddingNum = nBlockSize - pwData.length % nBlockSize;

	byte[ ] pwBuff = new byte[ pwData.length + iPaddingNum ];
	System.arraycopy( pwData, 0, pwBuff, 0, pwData.length );
	
	for( int iX = pwData.length; iX < pwBuff.length; ++iX ) {
	    pwBuff[ iX ] = (byte)iPaddingNum;
	}
	
	return pwBuff;
    }

    public byte[] decode( byte[ ] pwData ) throws BadPaddingException {
	if( pwData.length == 0 ) {
	    throw new BadPaddingException( "Message not PKCS5 padded" );
	}

	int iPaddingDecrement = Util.fixByte( pwData[ pwData.length - 1 ] );

	// Keeps the result length below from going negative; a pad byte of 0 is never valid.
	if( iPaddingDecrement == 0 || iPaddingDecrement > pwData.length ) {
	    throw new BadPaddingException( "Trying to decode improperly padded block - padding larger than block" );
	}

	//check every padding byte before stripping the padding
	for( int iX = 0; iX < iPaddingDecrement; ++iX ) {
	    if( Util.fixByte( pwData[ pwData.length - 1 - iX ] ) != iPaddingDecrement ) {
		throw new BadPaddingException( "Trying to decode improperly padded block - last " + iPaddingDecrement + " bytes should all be " + iPaddingDecrement );
	    }
	}
	
	byte[ ] pwReturn = new byte[ pwData.length - iPaddingDecrement ];
	System.arraycopy( pwData, 0, pwReturn, 0, pwReturn.length );
	return pwReturn;
    }

}
