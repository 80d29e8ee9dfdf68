package kl.security.provider.symmetric;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Base of the block cipher modes of operation. update collects input in mBuffer and hands every
 * full buffer to processBuffer; subclasses size mBuffer and define what a buffer turns into.
 */
public abstract class Mode
{
	/**
	 * @param operation = i.e. Cipher.ENCRYPT_MODE
	 * @param cipher = i.e. DES for operating on 8 byte chunks
	 */
	public Mode(final int operation, final BlockCipherAlgorithm cipher)
	{
		mOperation = operation;
		mCipher = cipher;
	}

	public int getBlockSize()
	{
		return mCipher.getBlockSize();
	}

	/**
	 * Processes every buffer the input fills and keeps the rest for the next call. Returns the
	 * output of the filled buffers, an empty array when none was filled.
	 */
	public byte[] update(final byte[] input)
	{
		final int length = (input == null) ? 0 : input.length;
		final byte[] result = new byte[((mBufferIndex + length) / mBuffer.length) * mBuffer.length];
		int resultIndex = 0;

		for (int i = 0; i < length; i++)
		{
			mBuffer[mBufferIndex++] = input[i];

			if (mBufferIndex == mBuffer.length)
			{
				final byte[] processed = processBuffer();
				System.arraycopy(processed, 0, result, resultIndex, processed.length);
				resultIndex += processed.length;
				mBufferIndex = 0;
			}
		}

		return result;
	}

	/**
	 * Turns the full mBuffer into output of the same length.
	 */
	protected abstract byte[] processBuffer();

	public abstract byte[] doFinal(final byte[] input) throws BadPaddingException, IllegalBlockSizeException;

	public abstract int getOutputSize(final int inputLength);

	public abstract int getUpdateOutputSize(final int inputLength);

	/**
	 * Drops buffered input and puts the IV back into the feedback register.
	 */
	public void reset()
	{
		if (mIV != null)
		{
			mFeedbackRegister = mIV.clone();
		}
		mBufferIndex = 0;
	}

	/**
	 * @return a copy of the initialization vector, null when the mode has none
	 */
	public byte[] getIV()
	{
		return (mIV == null) ? null : mIV.clone();
	}

	/** Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE */
	protected int mOperation;
	protected BlockCipherAlgorithm mCipher;
	/** input waiting for processBuffer, valid up to mBufferIndex */
	protected byte[] mBuffer;
	protected int mBufferIndex;
	protected byte[] mIV;
	protected byte[] mFeedbackRegister;
}
