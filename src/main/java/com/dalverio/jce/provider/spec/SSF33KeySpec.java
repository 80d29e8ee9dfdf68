package com.dalverio.jce.provider.spec;

import java.security.spec.KeySpec;

/**
 * Key material of a SSF33 secret key.
 */
public class SSF33KeySpec implements KeySpec
{
	private final byte[] key;

	public SSF33KeySpec(byte[] key)
	{
		this.key = key.clone();
	}

	public byte[] getKey()
	{
		return key.clone();
	}
}
