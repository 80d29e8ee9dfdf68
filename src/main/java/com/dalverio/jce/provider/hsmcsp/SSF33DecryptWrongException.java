package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when SSF33 decryption on the device fails.
 */
public class SSF33DecryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public SSF33DecryptWrongException(String message)
	{
		super(message);
	}
}
