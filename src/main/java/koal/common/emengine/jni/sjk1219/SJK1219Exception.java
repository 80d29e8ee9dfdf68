/*
 * An exception that carries an SJK1219ErrorCode, with an optional extra message and cause. Each
 * constructor passes its arguments straight to BasicException.
 */
package koal.common.emengine.jni.sjk1219;

import koal.common.exception.BasicException;

/**
 * 1219异常类
 */
public class SJK1219Exception extends BasicException {

	/**
	 * Fixed serial version for Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	public SJK1219Exception(SJK1219ErrorCode errCode) {
		super(errCode);
	}

	public SJK1219Exception(SJK1219ErrorCode errCode, String appendMessage) {
		super(errCode, appendMessage);
	}

	public SJK1219Exception(SJK1219ErrorCode errCode, Throwable cause) {
		super(errCode, cause);
	}

	public SJK1219Exception(SJK1219ErrorCode errCode, String appendMessage, Throwable cause) {
		super(errCode, appendMessage, cause);
	}

}
