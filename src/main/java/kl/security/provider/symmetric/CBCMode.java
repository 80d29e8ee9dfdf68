package kl.security.provider.symmetric;

import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Padding;
import kl.security.provider.Util;

/**
 *	Cipher-block chaining (CBC) mode
 * 	Defined with an initialization vector (IV) that is the same size as the block size
 *	The IV is XORed with the first plaintext block before it is encrypted
 */
public class CBCMode extends AbstractBasicMode
{
	/**
	 * Initializes the mode of operation given the specified cipher algorithm
	 *
	 * @param operation = i.e. Cipher.ENCRYPT_MODE
	 * @param cipher = i.e. DES for operating on 8 byte chunks
	 * @param paddingScheme = the object used to describe what type of padding is used on the data;
	 *							a mode that does not apply padding still uses the NoPadding object 
	 * @param iv = the initial value for the algorithm, should be the exact 
	 * 				same length as the block size of the crypto algo. 
	 * 				may not be null
	 */
	public CBCMode(final int operation, final BlockCipherAlgorithm cipher,final Padding paddingScheme, final byte[] iv) throws InvalidAlgorithmParameterException
	{
		super(operation,cipher,paddingScheme);

		// processBuffer XORs the whole register with a block, so a mismatched IV is rejected here
		// instead of failing later.
		if (iv.length != cipher.getBlockSize())
		{
			throw new InvalidAlgorithmParameterException("The IV must be the same length as the block size of the cipher");
		}

		mFeedbackRegister = new byte[iv.length];
		mIV = new byte[iv.length];

		System.arraycopy(iv, 0, mFeedbackRegister, 0, iv.length);
		// Kept apart from the register, which is replaced after every block.
		System.arraycopy(iv, 0, mIV, 0, iv.length);
	}

	/* 
	 *  Process the buffer
	 * */
	protected byte[] processBuffer()
	{
		byte[] result = null;

		try
		{

			if (mOperation == Cipher.ENCRYPT_MODE)
			{
				// Plaintext is XORed with the previous ciphertext block, or with the IV for the
				// first block.
				final byte[] xoredBytes = Util.xor(mBuffer,mFeedbackRegister);
				result = mCipher.encrypt(xoredBytes);
				// This ciphertext block becomes the chaining value for the next block.
				mFeedbackRegister = result;
			}
			else
			{
				final byte[] xoredBytes = mCipher.decrypt(mBuffer);

				// The register must still hold the previous ciphertext here; it is overwritten
				// only after this XOR.
				result = Util.xor(xoredBytes, mFeedbackRegister);
				// Copied so the register does not change when mBuffer is reused.
				System.arraycopy(mBuffer, 0, mFeedbackRegister, 0, mBuffer.length);
			}

			return result;
		}
		catch (IllegalBlockSizeException e)
		{
			throw new IllegalStateException("Problem with AbstractBasicMode, not blocking data into appropriate block sizes");
		}
	}

}
