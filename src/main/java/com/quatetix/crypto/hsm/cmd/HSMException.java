package com.quatetix.crypto.hsm.cmd;

/**
 * 定义简单的硬件异常类
 * 
 */
public class HSMException extends Exception {

	/**
	 * 定义版本唯一标识
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 定义默认构造函数
	 */
	public HSMException() {
		super();
	}

	/**
	 * 通过异常消息与异常原因，构造新的异常对象
	 * 
	 * @param message
	 *            异常描述
	 * @param cause
	 *            异常原因
	 */
	public HSMException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 通过异常消息，构造新的异常对象
	 * 
	 * @param message
	 *            异常描述
	 */
	public HSMException(String message) {
		super(message);
	}

	/**
	 * 通过异常原因，构造新的异常对象
	 * 
	 * @param cause
	 *            异常原因
	 */
	public HSMException(Throwable cause) {
		// As Exception(Throwable) defines, the message becomes cause.toString() when cause is
		// non-null, and null otherwise.
		super(cause);
	}
}
