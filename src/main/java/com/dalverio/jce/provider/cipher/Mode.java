package com.dalverio.jce.provider.cipher;

import java.security.NoSuchAlgorithmException;

/**
 * Working mode of a BlockCipher: ECB, or CBC which needs an IV.
 */
public final class Mode
{
	private final String name;

	public Mode(String name) throws NoSuchAlgorithmException
	{
		if (!"ECB".equalsIgnoreCase(name) && !"CBC".equalsIgnoreCase(name))
		{
			throw new NoSuchAlgorithmException("Unsupported mode: " + name);
		}
		this.name = name.toUpperCase();
	}

	public String getName()
	{
		return name;
	}

	public boolean needsIV()
	{
		return "CBC".equals(name);
	}
}
