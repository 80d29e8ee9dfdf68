package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when DESede decryption on the device fails.
 */
public class DESedeDecryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public DESedeDecryptWrongException(String message)
	{
		super(message);
	}
}
