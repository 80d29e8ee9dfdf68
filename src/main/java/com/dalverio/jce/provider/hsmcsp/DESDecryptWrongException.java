package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when DES decryption on the device fails.
 */
public class DESDecryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public DESDecryptWrongException(String message)
	{
		super(message);
	}
}
