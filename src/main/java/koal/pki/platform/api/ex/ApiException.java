/*
 * Carries an ApiErrorCode into BasicException, optionally with extra message text and a cause;
 * every constructor takes an ApiErrorCode, so each instance holds one of those codes.
 */
package koal.pki.platform.api.ex;

import koal.common.exception.BasicException;

public class ApiException extends BasicException {
	
	private static final long serialVersionUID = 1L;
	
	public ApiException(ApiErrorCode errCode)
	{
		super(errCode);
	}
	
	public ApiException(ApiErrorCode errCode, String appendMessage)
	{
		super(errCode, appendMessage);
	}
	
	public ApiException(ApiErrorCode errCode, Throwable cause)
	{
		super(errCode, cause);
	}
	
	public ApiException(ApiErrorCode errCode, String appendMessage, Throwable cause)
	{
		super(errCode, appendMessage, cause);
	}

}
