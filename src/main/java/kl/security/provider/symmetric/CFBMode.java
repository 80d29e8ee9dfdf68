package kl.security.provider.symmetric;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Util;

/**
 *	Cipher feedback (CFB) mode
 *	Each step encrypts the feedback register and XORs mChunkingSize bytes of it with the data
 *	
 */
public class CFBMode extends AbstractArbitraryBlockSizeMode
{

	/**
	 * Initializes the mode of operation given the specified cipher algorithm
	 * and chunkingSize to process output and input data given the block size your mode needs 
	 * for input/output
	 *
	 * @param operation = i.e. Cipher.ENCRYPT_MODE
	 * @param cipher = i.e. DES for operating on 8 byte chunks
	 * @param chunkingSize = i.e. feedback mode might process 1 byte blocks or 8 byte blocks
	 * @param iv = the initial value for the algorithm, should be the exact 
	 * 				same length as the block size of the crypto algo
	 * 				may NOT be null
	 */
	public CFBMode(final int operation, final BlockCipherAlgorithm cipher,final int chunkingSize, final byte[] iv)
	{
		super(operation,cipher,chunkingSize,iv);
	}

	/**
	 * Both directions use the encrypt function of the cipher on the register. Only the first
	 * mChunkingSize bytes are used, so chunkingSize must not exceed the block size.
	 */
	protected byte[] processBuffer()
	{
		byte[] result = null;

		try
		{
			if (mOperation == Cipher.ENCRYPT_MODE)
			{
				final byte[] encryptedBytes = mCipher.encrypt(mFeedbackRegister);

				result = new byte[mChunkingSize];
				System.arraycopy(encryptedBytes,0,result,0,mChunkingSize);

				result = Util.xor(result,mBuffer);
				// The ciphertext chunk just produced is fed back.
				shiftFeedbackRegister(result);
			}
			else
			{
				final byte[] encryptedBytes = mCipher.encrypt(mFeedbackRegister);

				result = new byte[mChunkingSize];
				System.arraycopy(encryptedBytes,0,result,0,mChunkingSize);

				result = Util.xor(result,mBuffer);
				// When decrypting, the input chunk is the ciphertext, so feeding it back keeps the
				// register in step with the encrypting side.
				shiftFeedbackRegister(mBuffer);
			}
			return result;
		}
		catch (IllegalBlockSizeException e)
		{
			throw new IllegalStateException("Problem with AbstractArbitraryBlockSizeMode, not blocking data into appropriate block sizes");
		}
	}
}
