package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when the device fails to return random bytes.
 */
public class GenerateRandomWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public GenerateRandomWrongException(String message)
	{
		super(message);
	}
}
