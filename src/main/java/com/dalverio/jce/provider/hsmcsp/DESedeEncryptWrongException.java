package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when DESede encryption on the device fails.
 */
public class DESedeEncryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public DESedeEncryptWrongException(String message)
	{
		super(message);
	}
}
