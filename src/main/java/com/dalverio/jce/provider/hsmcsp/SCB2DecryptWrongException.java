package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when SCB2 decryption on the device fails.
 */
public class SCB2DecryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public SCB2DecryptWrongException(String message)
	{
		super(message);
	}
}
