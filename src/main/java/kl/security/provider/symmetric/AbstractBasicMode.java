package kl.security.provider.symmetric;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.NoPadding;
import kl.security.provider.Padding;

/**
 * Base for modes that process one full cipher block at a time and apply mPadding in doFinal.
 */
public abstract class AbstractBasicMode extends Mode
{
	/**
	 * Initializes the mode of operation given the specified cipher algorithm
	 * 
	 * @param operation = i.e. Cipher.ENCRYPT_MODE
	 * @param cipher = i.e. DES for operating on 8 byte chunks
	 * @param padding = the object used to describe what type of padding is used on the data
	 * 						A mode may not apply padding but it still must specify that its data is not padded
	 */
	public AbstractBasicMode(final int operation,final BlockCipherAlgorithm cipher,final Padding padding)
	{
		super(operation,cipher);
		mPadding = padding;
		// The buffer holds exactly one cipher block.
		mBuffer = new byte[mCipher.getBlockSize()];
	}

    public int getUpdateOutputSize(final int inputLength) 
    {
		// Only whole blocks come out of update; leftover bytes stay buffered.
		int result = ((inputLength + mBufferIndex) / getBlockSize());

		return (result * getBlockSize());
    }

    public int getOutputSize(final int inputLength) 
    {
		// E.g. block 8, 3 buffered, 10 new: 13 bytes gives 2 blocks, 16. With padding, an exact 16
		// still gives 24.
		int result = ((inputLength + mBufferIndex) / getBlockSize());

		// Reserve one more block when a partial block remains in the buffer,
		// or when padding may be applied
		if (((inputLength + mBufferIndex) % getBlockSize() != 0) || !(mPadding instanceof NoPadding))
		{
			result += 1;	
		}

		return (result * getBlockSize());
    }

	public byte[] doFinal(final byte[] input) throws BadPaddingException, IllegalBlockSizeException
	{
		byte[] resultBuffer = update(input);
		final int resultBufferLength = (resultBuffer == null) ? 0 : resultBuffer.length;

		if (mOperation == Cipher.ENCRYPT_MODE)
		{
			// After update, 0 to blocksize-1 plaintext bytes remain in mBuffer.
			final byte[] finalUnpaddedPlaintextBlock = new byte[mBufferIndex];

			System.arraycopy(mBuffer, 0, finalUnpaddedPlaintextBlock, 0, finalUnpaddedPlaintextBlock.length);

			final byte[] paddedPlaintextBlock = mPadding.encode(finalUnpaddedPlaintextBlock, getBlockSize());

			// An empty encoding adds no final block, so only the output of update is returned.
			if (paddedPlaintextBlock.length == 0)
			{
				return resultBuffer;
			}

			// Only one block of the encoding is used, so a non-empty encoding must be at least
			// getBlockSize bytes long.
			System.arraycopy(paddedPlaintextBlock, 0, mBuffer, 0, getBlockSize());

			final byte[] finalCiphertextBlock = processBuffer();
			final byte[] result = new byte[resultBufferLength + finalCiphertextBlock.length];

			if (resultBuffer != null)
			{
				System.arraycopy(resultBuffer, 0, result, 0, resultBuffer.length);
			}
			System.arraycopy(finalCiphertextBlock, 0, result, resultBufferLength, finalCiphertextBlock.length);

			return result;
		}
		else
		{
			// Decryption leaves nothing buffered only when the ciphertext is a whole number of
			// blocks; anything else is rejected.
			if (mBufferIndex != 0)
			{
				throw new IllegalBlockSizeException("Ciphertext must be a multiple of the block size in length");	
			}

			final byte[] paddedFinalBlock;

			// the padding is contained in the last decrypted block
			if (resultBuffer == null)
			{
				resultBuffer = new byte[0];
			}
			if (resultBuffer.length == 0)
			{
				return resultBuffer;
			}

			byte[] tempArray = new byte[getBlockSize()];
			paddedFinalBlock = tempArray;

			// The padding sits in the last decrypted block. With less than a block decrypted, the
			// tail of paddedFinalBlock stays zero.
			if (resultBuffer.length >= getBlockSize()) // take from already decrypted data
			{
				System.arraycopy(resultBuffer, resultBuffer.length - getBlockSize(), paddedFinalBlock, 0, getBlockSize());
			}
			else
			{
				// less than a full block decrypted, copy what there is
				System.arraycopy(resultBuffer, 0, paddedFinalBlock, 0, resultBuffer.length);
			}

			final byte[] unpaddedFinalChunk = mPadding.decode(paddedFinalBlock);
			// With one block or less of output, the unpadded block is the whole result.
			if (resultBuffer.length <= getBlockSize()) // we didn't have any previous results
			{
				return unpaddedFinalChunk;
			}

			// E.g. 24 decrypted bytes with 5 left after unpadding: 16 + 5 = 21 bytes.
			final byte[] result = new byte[resultBuffer.length - getBlockSize() + unpaddedFinalChunk.length];
			//put all data before final chunk into start of result
			System.arraycopy(resultBuffer, 0, result, 0, resultBuffer.length - getBlockSize());	
			//put unpadded final chunk bytes into result, into position without final chunk
			System.arraycopy(unpaddedFinalChunk, 0, result, resultBuffer.length - getBlockSize(), unpaddedFinalChunk.length);

			return result;
		} // decrypt mode
	} // doFinal

	/** 
	 *
	 * Used to implement a padding algorithm in a mode when outputs must be 
	 * multiples of the block size of the algorithm, from the input, which 
	 * is required to be processed one block at a time, while outputting an integral number of
	 * output chunks each time 
	 */
	protected Padding mPadding;
}
