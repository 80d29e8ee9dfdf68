package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when AES decryption on the device fails.
 */
public class AESDecryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public AESDecryptWrongException(String message)
	{
		super(message);
	}
}
