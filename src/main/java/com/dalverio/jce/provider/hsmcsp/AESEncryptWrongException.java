package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when AES encryption on the device fails.
 */
public class AESEncryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public AESEncryptWrongException(String message)
	{
		super(message);
	}
}
