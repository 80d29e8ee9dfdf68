package kl.security.provider.symmetric;

import java.security.InvalidKeyException;

/**
 * Implementation of the ArcFour crypto algorithm.
 * It is a stream cipher whose bytes are encrypted one by one with an XOR of pseudo-random bytes. 
 */
public class ArcFour implements StreamCipherAlgorithm
{
	/** Constructs an empty ArcFour */
	public ArcFour()
	{
	}

	/**
	 * Constructs a ArcFour object and initializes it with the
	 * key contained in keyBytes.
         *
	 * @param keyBytes The key bytes to initialize the ArcFour object.
         *
	 * @exception InvalidKeyException Thrown if an invalid key for the ArcFour
	 * algorithm is specified.
	 */
	public ArcFour(final byte[] keyBytes) throws InvalidKeyException
	{
		setKey(keyBytes);
	}

	/**
	 * Constructs a ArcFour object and initializes it with the
	 * key contained in keyBytes.
         *
	 * @param keyBytes The key bytes to initialize the ArcFour object.
	 * @param iv The iv bytes to initialize the ArcFour object.
         *
	 * @exception InvalidKeyException Thrown if an invalid key for the ArcFour
	 * algorithm is specified.
	 */
	public ArcFour(final byte[] keyBytes, final byte[] iv)  throws InvalidKeyException
	{
		setKey(keyBytes,iv);
	}

	public String getAlgorithm()
	{
		return "RC4";
	}

	/**
	 * The op mode is only stored; encryption and decryption are the same XOR.
	 */
	public void setOpMode(int opmode)
	{ 
		mOpMode = opmode; 
	}

	public int getOpMode()
	{ 
		return mOpMode; 
	}

	/**
	 * This method is used for the key stream reader (Cipher) to set 
	 * the key bytes and iv bytes together 
	 *
	 */
	public void setKey(final byte[] keyBytes, final byte[] iv) throws InvalidKeyException
	{
		// Key and IV are scheduled together as one key, so their combined length must be 1 to 256
		// bytes.
		final byte[] keyAndIvBytes = new byte[keyBytes.length + iv.length]; 

		System.arraycopy(keyBytes, 0, keyAndIvBytes, 0, keyBytes.length);
		System.arraycopy(iv, 0, keyAndIvBytes, keyBytes.length, iv.length);

		setKey(keyAndIvBytes);
	}

	public void setKey(final byte[] keyBytes) throws InvalidKeyException
	{
		// Checked in bytes: 1 to 256 bytes is 8 to 2048 bits.
		if ((keyBytes.length == 0) || (keyBytes.length > 256))
			throw new InvalidKeyException("Key must be 8 to 2048 bits in length");

		byte k[] = new byte[256];
		int 	j=0;
		final int 	keylen = keyBytes.length;

		// k repeats the key to fill 256 bytes, e.g. a 3-byte key gives k0 k1 k2 k0 k1 ...
		for (int i=0; i<256; i++)
		{
			sbox[i] = (byte) i;

			if (j==keylen) j = 0;

			k[i] = keyBytes[j];
			j = j + 1;
		}

		j = 0;
		byte temp;

		for (int i=0; i<256; i++)
		{
			// Java bytes are signed, so the sum can be negative and % keeps that sign. Adding 256
			// brings j back into 0..255 without changing it mod 256.
			j = ((j + sbox[i] + k[i]) % 256);

			// begin prevent all negative value, just in case
			if (j < 0) j += 256;
			//end prevent...

			temp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = temp;
		}

		// The scheduled permutation is saved so reset can restart the same keystream without
		// rescheduling the key.
		System.arraycopy(sbox, 0, oldSbox, 0, sbox.length);

		mI=0;
		mJ=0; 
	}

	public void reset()
	{
		System.arraycopy(oldSbox, 0, sbox, 0, oldSbox.length);

		mI = 0;
		mJ = 0;
	}

	public byte update(final byte input)
	{
		// Each call advances the shared keystream by one byte, so the order of calls matters for
		// encrypt and decrypt alike.
		mI = ((mI+1) % 256);

		// begin prevent all negative value, just in case
		if (mI < 0) mI += 256;
		//end prevent...

		mJ = ((mJ + sbox[mI])% 256);

		// begin prevent all negative value, just in case
		if (mJ < 0) mJ += 256;
		//end prevent...

		// perform the swap
		byte temp = sbox[mI];
		sbox[mI] = sbox[mJ];
		sbox[mJ] = temp;

		// Same sign handling as in setKey, since sbox entries are signed bytes.
		int t = (sbox[mI]+sbox[mJ]) % 256;

		// begin prevent all negative value, just in case
		if (t < 0) t += 256;
		//end prevent...

		final byte k = sbox[t]; 

		// Applying the same keystream byte again restores the input.
		return (byte)(input ^ k);
	}   

	public byte[] update(final byte[] input)
	{
		final byte[] output = new byte[input.length];

		for (int i=0;i<input.length;i++)
		{
			output[i] = update(input[i]);
		}

		return output;
	}

	public byte encrypt(final byte input)
	{
		return update(input);
	}   

	public byte decrypt(final byte input)
	{
		return update(input);
	}


	public byte[] encrypt(final byte[] input)
	{
		return update(input);
	}

	public byte[] decrypt(final byte[] input)
	{
		return update(input);
	}


	private int mI;
	private int mJ;
	private byte sbox[] = new byte[256];
	private byte oldSbox[] = new byte[256];
	private int mOpMode;
}
