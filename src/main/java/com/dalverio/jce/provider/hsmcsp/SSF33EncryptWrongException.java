package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when SSF33 encryption on the device fails.
 */
public class SSF33EncryptWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public SSF33EncryptWrongException(String message)
	{
		super(message);
	}
}
