/*
 * Makes random 8-byte DES secret keys through the JCA KeyGeneratorSpi hooks; engineInit only picks
 * the random source or checks the requested size, and engineGenerateKey draws the key bytes from
 * that source.
 */
package kl.security.provider.symmetric;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESKeyGenerator extends KeyGeneratorSpi
{
	public DESKeyGenerator()
	{
		mRandom = new SecureRandom();
	}

	protected SecretKey engineGenerateKey()
	{
		// The length is fixed at 8 bytes, so no engineInit call changes the size of the generated
		// key.
		byte[] keyBytes = new byte[8];
		mRandom.nextBytes(keyBytes);
		return new SecretKeySpec(keyBytes, "DES"); 
	}

	protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException
	{
		if (params != null)
		{
			throw new InvalidAlgorithmParameterException("DES does not accept an AlgorithmParameterSpec");
		}

		mRandom = random;
	}

	protected void engineInit(final int keysize, final SecureRandom random) throws InvalidParameterException
	{
		// Only 56 passes; the random source is stored first, so a rejected size still replaces it.
		mRandom = random;
		if (keysize != 56)
			throw new InvalidParameterException("DES keys must be 56 bits in length.");  // key size excludes the parity bits (64 - 8 = 56)
	}

	protected void engineInit(final SecureRandom random)
	{
		mRandom = random;
	}

	private SecureRandom mRandom;
	private static final int KEY_SIZE = 64;
}
