package kl.security.provider.symmetric;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Padding;

/**
 *	Electronic Codebook (ECB) mode
 * 	Does not need an Initialization Vector (IV)
 */
public class ECBMode extends AbstractBasicMode
{
	/**
	 * Initializes the mode of operation given the specified cipher algorithm
	 * 
	 * @param operation = i.e. Cipher.ENCRYPT_MODE
	 * @param cipher = i.e. DES for operating on 8 byte chunks
	 * @param padding = the object used to describe what type of padding is used on the data
	 * 						A mode may not apply padding, but it still must specify that its data is not padded
	 */
	public ECBMode(final int operation, final BlockCipherAlgorithm cipher,final Padding padding)
	{
		super(operation,cipher,padding);
	}

	/* 
	 *  Process the buffer
	 */
	protected byte[] processBuffer()
	{
		// Each block is processed alone with no chaining, so equal plaintext blocks give equal
		// ciphertext blocks.
		try
		{
			if (mOperation == Cipher.ENCRYPT_MODE)
			{
				return mCipher.encrypt(mBuffer);
			}
			else
			{
				return mCipher.decrypt(mBuffer);
			}
		}
		catch (IllegalBlockSizeException e)
		{
			throw new IllegalStateException("Problem with AbstractBasicMode, not blocking data into appropriate block sizes");
		}
	}

	/**
	 * There is no feedback register to restore.
	 */
	public void reset()
	{
		// nothing to reset
	}

	/**
	 * ECBMode has no initialization vector, since it does not use one
	 *
	 * @return null
	 */
	public byte[] getIV()
	{
		// Returns null rather than an empty array.
		return null;
	}
}
