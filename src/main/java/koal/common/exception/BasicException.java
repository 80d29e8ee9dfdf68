/*
 * Checked exception that carries a BasicErrorCode. Each constructor builds the exception message
 * from the code's message, joining any extra text with a semicolon. It stores either the given
 * code or a new code whose message has the same text appended.
 */
package koal.common.exception;

/**
 * 基础异常，带错误码；
 *
 */
public class BasicException extends Exception {	
	private static final long serialVersionUID = 1L;
	protected BasicErrorCode errorCode = BasicErrorCode.KL_OK;
	
	/**
	 *  带错误码
	 * @param errCode
	 */
	public BasicException(BasicErrorCode errCode)
	{
		super(errCode.getMessage());
		errorCode = errCode;
	}
	
	/**
	 *  带错误码、错误信息
	 * @param errCode
	 */
	public BasicException(BasicErrorCode errCode,String appendMessage)
	{
		super(errCode.getMessage()+";"+appendMessage);
		// Stores a new code, so its message matches the exception message, e.g. code -1 with
		// message m and appendMessage x gives m;x for both.
		errorCode = errCode.appendMsgToNew(appendMessage);
	}
	
	public BasicException(BasicErrorCode errCode,Throwable ex)
	{
		// Delegates to the three-argument constructor, keeping ex as the cause.
		this(errCode, "", ex);
	}
	
	public BasicException(BasicErrorCode errCode , String appendMessage, Throwable ex)
	{
		super(errCode.getMessage()+";"+appendMessage, ex);
		errorCode = errCode.appendMsgToNew(appendMessage);
	}
	
	public BasicErrorCode  getErrorCode()
	{
		return this.errorCode;
	}
}
