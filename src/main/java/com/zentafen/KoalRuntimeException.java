package com.zentafen;

import java.io.PrintStream;
import java.io.PrintWriter;

public class KoalRuntimeException extends RuntimeException
{
    /**
     * This class keeps its own cause field. The constructors pass no cause to the superclass, so
     * getCause and initCause below work on this field alone.
     */
    protected Throwable cause;
    
    static final int NORMAL = 0;
    static final int DETAIL = 1;
    
    /**
     * This is an error code that can be used to map the exception to a
     * specific error condition.  Embedded applications will likely want
     * to set this value on exceptions.
     */
	protected int errorCode = -1;
	
    /**
     * Constructs a KoalRuntimeException with the default application level
     * error message.
     */
    public KoalRuntimeException()
    {
        // This is the default text when no message is given; errorCode stays -1 unless the int
        // constructor sets it.
        super("Error occurred in application.");
    }   
    
    /**
     * Constructs a KoalRuntimeException with the default application level
     * error message and the given error code.
     */
    public KoalRuntimeException(int errcode)
    {
        super("Error occurred in application.");
        this.errorCode = errcode;
    }   
    
    /**
     * Constructs a KoalRuntimeException with the given descriptive message.
     *
     * @param errorMsg Description of or information about the exception.
     */
    public KoalRuntimeException(String errorMsg)
    {
        super(errorMsg);
    }

    /**
     * Constructs a KoalRuntimeException with the given descriptive message.
     *
     * @param errorMsg Description of or information about the exception.
     * @param errcode The error code of this exception.
     */
    public KoalRuntimeException(String errorMsg, int errcode)
    {
        super(errorMsg);
        this.errorCode = errcode;
    }
    
    
    /**
     * Constructs a KoalRuntimeException with the given descriptive message.
     *
     * @param errorMsg Description of or information about the exception.
     * @param e The Exception which is the cause of this exception.
     */
    public KoalRuntimeException(String errorMsg, Throwable e)
    {
        super(errorMsg);
        cause = e;
        
    }
    
    /**
     * Constructs a KoalRuntimeException with the given descriptive message.
     *
     * @param errorMsg Description of or information about the exception.
     * @param e The Exception which is the cause of this exception.
     * @param errcode The error code of this exception.
     */
    public KoalRuntimeException(String errorMsg, Throwable e, int errcode)
    {
        super(errorMsg);
        cause = e;
        this.errorCode = errcode;
        
    }

    
    /**
     * Sets the embedded cause and returns this exception.
     */
    public Throwable initCause(Throwable cause)
    {
        // Unlike Throwable.initCause, this accepts repeated calls and replaces any cause set by a
        // constructor.
        this.cause = cause;
        return this;
    }
    
    /**
     * Returns this exception's message followed by the message of the cause.
     */
    public String getDetailMessage(int level)
    {
        // The cause's own getMessage is used, so a KoalRuntimeException cause adds its own text
        // plus its deepest cause's message.
        String msg = super.getMessage();
        if(null != cause)
		{
			msg += ":" + cause.getMessage();
		}        
        return msg;
    }
    
    /**
     * We override the getMessage() method to build a String containing the error
     * message passed in to the constructor as well as the message of the
     * deepest embedded exception.
     *
     * @return String containing the error messages.
     */
    public String getMessage()
    {
        // Only the outermost and the deepest messages appear. For example, outer over middle over
        // inner over "exception" gives "outer:exception".
        String msg = super.getMessage();
        
		if (null != cause)
		{
			if (cause instanceof KoalRuntimeException)
			{
				msg += ":" + ((KoalRuntimeException)cause).getDeepMessage();
			}
			else
			{
				msg += ":" + cause.getMessage();
			}
		}        
        return msg;
    }
    
    /**
     * This returns this exception's own message when there is no cause, so a chain ending in a
     * KoalRuntimeException without a cause gives that exception's message.
     */
    private String getDeepMessage()
    {
        String msg = super.getMessage();
		if (null != cause)
		{
			if (cause instanceof KoalRuntimeException)
			{
				msg = ((KoalRuntimeException)cause).getDeepMessage();
			}
			else
			{
				msg = cause.getMessage();
			}
		}        
        return msg;
    }
    
    
    /**
     * Prints this object's stack trace followed by the stack trace of the
     * embedded exception.
     */
    public void printStackTrace()
    {
        // This exception's trace is printed first, then the cause's trace.
        super.printStackTrace();
    }
    
    /**
     * Prints this object's stack trace followed by the stack trace of the
     * embedded exception.
     */
    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);        
    }
    
	/**
	 * Prints this object's stack trace followed by the stack trace of the
	 * embedded exception.
	 */
	public void printStackTrace(PrintWriter w)
	{
		super.printStackTrace(w);
	}
    
    /**
     * Returns the embedded Exception or null if one is not defined.
     */
    public Throwable getCause()
    {
        return cause;
    }
    
    /**
     * This builds a three-level chain, then prints "ok!" and "outer:exception".
     */
    public static void main(String[] args)
    {
        try{
            try{
                try{
                    throw new KoalRuntimeException("inner", new RuntimeException("exception"));
                }catch(KoalRuntimeException ex){
                    // This is always true, since KoalRuntimeException extends RuntimeException.
                    if(ex instanceof Exception)
                    {
                        System.out.println("ok!");
                    }
                    throw new KoalRuntimeException("middle", ex);
                }
            }catch(KoalRuntimeException ex)
            {
                throw new KoalRuntimeException("outer", ex);
            }
        }catch(KoalRuntimeException ex)
        {
            System.out.println(ex.getMessage());
            return;
        }
        
    }
    
    /**
     * Return the error code.
     */
    public int getErrorCode() 
    {
    	return errorCode;
    }
    
}
