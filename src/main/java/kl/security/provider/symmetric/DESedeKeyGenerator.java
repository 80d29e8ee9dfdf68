/*
 * Makes random DESede secret keys through the JCA KeyGeneratorSpi hooks; engineInit picks the
 * random source and checks the requested size, and engineGenerateKey fills a fixed-length key from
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

public class DESedeKeyGenerator extends KeyGeneratorSpi
{
	public DESedeKeyGenerator()
	{
		mRandom = new SecureRandom();
	}

	protected SecretKey engineGenerateKey()
	{
		// 24 bytes is exactly what DESede.setKey requires, which splits it into three 8-byte DES
		// keys.
		byte[] keyBytes = new byte[24];
		mRandom.nextBytes(keyBytes);
		return new SecretKeySpec(keyBytes, "DESede"); 
	}

	protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException
	{
		if (params != null)
		{
			throw new InvalidAlgorithmParameterException("DESede does not accept an AlgorithmParameterSpec");
		}

		mRandom = random;
	}

	protected void engineInit(final int keysize, final SecureRandom random) throws InvalidParameterException
	{
		// Both accepted sizes, 168 and 192, yield the same 24-byte key; the random source is
		// stored even when the size is rejected.
		mRandom = random;
		// 168 bits is the 192 bit key without its parity bits
		if ((keysize != 168) && (keysize != KEY_SIZE))
			throw new InvalidParameterException("DESede keys must be 168 bits in length.");
	}

	protected void engineInit(final SecureRandom random)
	{
		mRandom = random;
	}

	private SecureRandom mRandom;
	private static final int KEY_SIZE = 192;
}
