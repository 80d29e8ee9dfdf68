package com.dalverio.jce.provider.hsmcsp;

/**
 * Thrown when a parameter given to the cipher service, or a result it gets back, is not valid.
 */
public class ParameterWrongException extends GeneralException
{
	private static final long serialVersionUID = 1L;

	public ParameterWrongException(String message)
	{
		super(message);
	}
}
