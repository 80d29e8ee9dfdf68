/*
 * Checked exception that keeps its own cause in m_cause, overriding getCause and initCause so the
 * cause can be set or replaced at any time. It reads the cause chain three ways: the deepest
 * SysException, the deepest message, or all messages joined with ": ".
 */
package com.zentafen.common;

public class SysException extends Exception
{
     private Throwable m_cause;

     public SysException ()
     {
        super();
     }

     public SysException(String message)
     {
         super(message);
     }

     public SysException(String message, Throwable cause)
     {
         super(message);
         this.m_cause = cause;
     }

     public SysException(Throwable cause)
     {
         // cause must be non-null, since its message is read before it is stored.
         super(cause.getLocalizedMessage());
         this.m_cause = cause;
     }

     public Throwable getCause(){
         return m_cause;

     }

     public synchronized Throwable initCause(Throwable cause)
     {
         this.m_cause = cause;
         return this;

     }

     public SysException getRootSysException()
     {
         if (m_cause instanceof SysException)
         return ((SysException) m_cause).getRootSysException();
         else
         return m_cause == null? this:new SysException(getErrorMessageChain(m_cause));
     }

     public String getRootErrorMessage()
     {
     	if (m_cause instanceof SysException)
     		return ((SysException) m_cause).getRootErrorMessage();
    	if ( null == m_cause )
     		return this.getMessage();
     	return m_cause.getMessage();
     }
         
     public String getErrorMessageChain()
     {
         if (m_cause == null)
             return this.getMessage();
         else if (m_cause instanceof SysException)
             return this.getMessage() + ": " +
             ( (SysException) m_cause).getErrorMessageChain();

         // Causes that are not Exceptions, such as Errors, add only their own message; Exception
         // causes go through the static helper, which walks their getCause chain.
         if (!(m_cause instanceof Exception))
             return this.getMessage() + ": " + m_cause.getMessage();
         else
             return this.getMessage() + ": " + getErrorMessageChain(m_cause);

     }

    static String getErrorMessageChain(Throwable e)
      {
        if (e.getCause() == null)
          return e.getMessage();
        String causeErr = getErrorMessageChain(e.getCause());
        String thisErr = e.getMessage();
        // Drops the cause's text when this message already contains it: a message "read failed:
        // disk" over a cause "disk" gives "read failed: disk", not "read failed: disk: disk".
        return causeErr == null ||
          thisErr.indexOf(causeErr) != -1 ? thisErr :
           thisErr + ": " + causeErr;
      }     



}
