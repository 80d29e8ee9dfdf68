/*
 * Pads and unpads messages to a block multiple by putting the padding in front. encode prefixes N
 * copies of the byte N, and decode reads N from the first byte, checks those N bytes and strips
 * them.
 */
package koal.common.emengine.impl.shj0901bsocket;

import kl.security.provider.Padding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SHCAPadding implements Padding {
	
	@Override
	public byte[] encode(final byte[] message,final int blockLength) throws IllegalBlockSizeException {
		// A message that is already a block multiple gets a full block of padding. For example, 20
		// bytes with block 16 gives 12 bytes of value 12 and a 32-byte result.
		int iPaddingNum = blockLength-message.length%blockLength;
		byte[] result = new byte[message.length+iPaddingNum];
        for (int i = 0; i < iPaddingNum; i++) {
            result[i] = (byte)iPaddingNum;
        }
        System.arraycopy(message, 0, result, iPaddingNum, message.length);
        
        return result;
	}

	@Override
	public byte[] decode(final byte[] message) throws BadPaddingException {
		if (message.length == 0) {
            throw new BadPaddingException("Message not SHCA padded");
        }

        int paddingCount = fixByte(message[0]);

        if (paddingCount > message.length) {
            throw new BadPaddingException("Trying to decode improperly padded block - padding larger than block");
        }

        for (int i = 0; i < paddingCount; i++) {
            if (fixByte(message[i]) != paddingCount) {
                throw new BadPaddingException("Trying to decode improperly padded block - last " + paddingCount + " bytes should all be " + paddingCount);
            }
        }

        byte[] result = new byte[message.length - paddingCount];
        System.arraycopy(message, paddingCount, result, 0, result.length);

        return result;
	}
	
	/**
	 * Turns a signed byte into its 0 to 255 value, so a count byte of 0x80 reads as 128, not -128.
	 */
	public static int fixByte(byte b) {
        if (b < 0)
            return b + 0x100;
        else
            return b;
    }

}
