/*
 * Pairs an integer code with a message and offers shared constants for success and unknown
 * failure. Other codes come from subclasses or from appending text to an existing code.
 */
package koal.common.exception;

public class BasicErrorCode {
	public static final BasicErrorCode KL_OK = new BasicErrorCode(0, "操作成功");
	public static final BasicErrorCode KL_UNKOWN = new BasicErrorCode(-1,
		"未知异常");

	private int code = 0;
	private String message = null;

	protected BasicErrorCode(int code, String msg)
	{
		this.code = code;
		this.message = msg;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * Leaves this code unchanged and returns a new one with the same number, e.g. code -1 with
	 * message m and input x gives message m;x.
	 */
	public BasicErrorCode appendMsgToNew(String message)
	{
		return new BasicErrorCode(this.code, this.message + ";" + message);
		
	}
	
}
