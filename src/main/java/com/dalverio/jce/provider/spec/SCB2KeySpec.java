package com.dalverio.jce.provider.spec;

import java.security.spec.KeySpec;

/**
 * Key material of a SCB2 secret key.
 */
public class SCB2KeySpec implements KeySpec
{
	private final byte[] key;

	public SCB2KeySpec(byte[] key)
	{
		this.key = key.clone();
	}

	public byte[] getKey()
	{
		return key.clone();
	}
}
