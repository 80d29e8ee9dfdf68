/*
 * Carries an integer error code alongside the message. Constructors that take an ErrorCode use its
 * description and code, while constructors that take only a string or a throwable set the code to
 * -1. The class has its own cause field, separate from Throwable's. Only constructors that take an
 * ErrorCode and a Throwable, or a message, a Throwable and a code, fill that field, and
 * getDetailMessage reads it.
 */
package koal.common.emengine;

public class EMException extends Exception {
	/**
	 * This field is separate from Throwable's cause, so getCause() does not return it.
	 */
	protected Throwable cause;
	private static final long serialVersionUID = 1L;

	protected int errorCode = ErrorCode.EM_UNKNOWN_ERROR.getCode();

	public EMException(ErrorCode err) {
		this(err.getDesc(), err.getCode());
	}

	public EMException(ErrorCode err, Throwable cause) {
		// cause must not be null. For example, a description "X" and a cause message "boom" give
		// "X: boom".
		this(err.getDesc() + ": " + cause.getMessage(), err.getCode());
	    this.cause = cause;
	}

	public EMException(ErrorCode err, String appendMessage) {
		// appendMessage is joined directly to the description with no separator.
		this(err.getDesc() + appendMessage, err.getCode());
	}

	public EMException(ErrorCode err, String appendMessage, Throwable cause) {
		this(err.getDesc() + appendMessage + ": " + cause.getMessage(), err.getCode());
	    this.cause = cause;
	}
	
	public EMException(String message) {
		super(message);
		this.errorCode = -1;
	}

	public EMException(Throwable cause) {
		// Passes the cause to Throwable, which leaves the local cause field null, so
		// getDetailMessage adds nothing for it.
		super(cause);
		this.errorCode = -1;
	}

	public EMException(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = -1;
	}
	
	public EMException(String message, int errcode) {
		super(message);
		this.errorCode = errcode;
	}

	public EMException(String message, Throwable cause, int errcode) {
		super(message);
	    this.cause = cause;
	    this.errorCode = errcode;
	}

	/**
	 * Adds ":" with no space and the local cause's message, for example "X: boom:boom" for the
	 * ErrorCode-and-cause constructor.
	 */
	public String getDetailMessage() {
		String msg = super.getMessage();

	    if (null != cause) {
	      msg += ":" + cause.getMessage();
	    }

	    return msg;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
