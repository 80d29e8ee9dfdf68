package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when DES encryption on the device fails.
 */
public class DESEncryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public DESEncryptWrongException(String message)
	{
		super(message);
	}
}
