/*
 * An error code whose protected constructor limits creation to this package and subclasses, such
 * as SJK1219Error.toSjk1219ErrorCode.
 */
package koal.common.emengine.jni.sjk1219;

import koal.common.exception.BasicErrorCode;

/**
 * 1219错误码
 */
public class SJK1219ErrorCode extends BasicErrorCode {

	protected SJK1219ErrorCode(int code, String msg) {
		super(code, msg);
	}
	
}
