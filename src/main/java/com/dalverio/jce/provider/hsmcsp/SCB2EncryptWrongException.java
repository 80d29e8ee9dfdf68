package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when SCB2 encryption on the device fails.
 */
public class SCB2EncryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public SCB2EncryptWrongException(String message)
	{
		super(message);
	}
}
