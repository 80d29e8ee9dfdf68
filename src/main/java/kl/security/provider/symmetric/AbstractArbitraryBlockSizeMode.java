package kl.security.provider.symmetric;

import javax.crypto.IllegalBlockSizeException;

/**
 * Base for feedback modes that emit mChunkingSize bytes per step instead of whole cipher blocks;
 * the feedback register keeps the full IV length.
 */
public abstract class AbstractArbitraryBlockSizeMode extends Mode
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
	public AbstractArbitraryBlockSizeMode(final int operation,final BlockCipherAlgorithm cipher,final int chunkingSize, final byte[] iv)
	{
		super(operation,cipher);

		mChunkingSize = chunkingSize;
		// The input buffer holds one chunk, not one cipher block.
		mBuffer = new byte[mChunkingSize];

		mFeedbackRegister = new byte[iv.length];
		// A separate copy of the IV lets reset restore the register after it has been shifted.
		mIV = new byte[iv.length];

		System.arraycopy(iv, 0, mFeedbackRegister, 0, iv.length);
		System.arraycopy(iv, 0, mIV, 0, iv.length);
	}


	/** Amount written back out to data stream for each operation processBuffer performs */
	protected int mChunkingSize;

    public int getOutputSize(final int inputLength) 
    {
		// Rounds up to whole chunks, e.g. chunk 8, 2 buffered, 5 new: 7 bytes gives 8.
		int result = ((inputLength + mBufferIndex) / mChunkingSize);

		if ((inputLength + mBufferIndex) % mChunkingSize != 0)
		{
			result += 1;
		}

		return (result * mChunkingSize);
    }

    public int getUpdateOutputSize(final int inputLength) 
    {
		// Only complete chunks come out, e.g. chunk 8 with 7 bytes pending gives 0.
		int result = ((inputLength + mBufferIndex) / mChunkingSize);

		return result * mChunkingSize;
    }

	public byte[] doFinal(final byte[] input) throws IllegalBlockSizeException
	{
		final byte[] resultBuffer = update(input);

		// A partial chunk left after update cannot be processed, so a total length that is not a
		// whole number of chunks is rejected.
		if (mBufferIndex != 0)
		{
			throw new IllegalBlockSizeException("Input data must be a multiple of the mode's block size (" + mChunkingSize + ")");
		}
		return resultBuffer;
	}


	/**
	 * Drops the oldest bytes from the front, e.g. 8-byte register, 1 new byte: bytes 1..7 move to
	 * 0..6 and the new byte goes to 7. newBytes must not be longer than the register.
	 */
	protected void shiftFeedbackRegister(byte[] newBytes)  // left shift, new bytes appended at the end
	{
		System.arraycopy(mFeedbackRegister, newBytes.length, mFeedbackRegister, 0, mFeedbackRegister.length - newBytes.length);
		System.arraycopy(newBytes, 0, mFeedbackRegister, mFeedbackRegister.length - newBytes.length, newBytes.length);
	}

	public void reset()
	{
		System.arraycopy(mIV, 0, mFeedbackRegister, 0, mIV.length);
		mBufferIndex = 0;
	}
	

}
