/*
 * Checked exception for failed device operations; each message gets the "SJK1014:" prefix.
 */
package koal.common.emengine.jni.sjk1014;

public class SJK1014OperationErrorException extends Exception{
	private static final long serialVersionUID = -5821532769195298671L;

	public SJK1014OperationErrorException(String message) {
		super("SJK1014:" + message);
	}
}
