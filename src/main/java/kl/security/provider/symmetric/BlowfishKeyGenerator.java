/*
 * Makes random Blowfish secret keys through the JCA KeyGeneratorSpi hooks: an engineInit call sets
 * the random source and possibly the key length in bits, then engineGenerateKey draws mKeySize/8
 * random bytes into a SecretKeySpec tagged Blowfish.
 */
package kl.security.provider.symmetric;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishKeyGenerator extends KeyGeneratorSpi
{
	public BlowfishKeyGenerator()
	{
		mRandom = new SecureRandom();
	}

	protected SecretKey engineGenerateKey()
	{
		// Bits become bytes here: the default 128 gives 16 bytes, and the accepted range of 32 to
		// 448 bits gives 4 to 56 bytes.
		byte[] keyBytes = new byte[mKeySize / 8];
		mRandom.nextBytes(keyBytes);
		return new SecretKeySpec(keyBytes, "Blowfish"); 
	}

	protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException
	{
		if (params != null)
		{
			throw new InvalidAlgorithmParameterException("Blowfish does not accept an AlgorithmParameterSpec");
		}

		mRandom = random;
	}

	protected void engineInit(final int keysize, final SecureRandom random) throws InvalidParameterException
	{
		// The random source is stored before the size check, so it changes even when the size is
		// rejected.
		mRandom = random;
		if ((keysize < 32) || (keysize > 448) || ((keysize % 8) != 0))
			throw new InvalidParameterException("Blowfish keys must be between 32 and 448 bits in length, and a multiple of 8");
		else
			mKeySize = keysize;
	}

	protected void engineInit(final SecureRandom random)
	{
		mRandom = random;
	}

	private int mKeySize = 128;
	private SecureRandom mRandom;
}
