package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when the device fails to create or return a key pair.
 */
public class GenerateRSAKeyPairWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public GenerateRSAKeyPairWrongException(String message)
	{
		super(message);
	}
}
