package com.dalverio.jce.provider.hsmcsp;

/**
 * Base of the cipher service errors; also thrown when the device cannot be reached.
 */
public class GeneralException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GeneralException(String message)
	{
		super(message);
	}

	public GeneralException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
