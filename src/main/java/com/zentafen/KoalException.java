/*
 * Checked exception carrying a message, an optional cause and an integer error code; the code
 * stays -1 unless the three-argument constructor sets it.
 */
package com.zentafen;

public class KoalException extends Exception
{
    protected int errorCode = -1;
	
    public KoalException(String message)
    {
        super(message);
    }

    public KoalException(String message, Throwable cause)
    {
        this(message, -1, cause);
    }

    public KoalException(String message, int errcode, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errcode;
    }
    
    /**
     * Return the error code.
     */
    public int getErrorCode() 
    {
    	return errorCode;
    }
}
