/*
 * Subclass of HsmException, so a catch of HsmException also catches it; its constructors only
 * forward message and cause.
 */
package koal.common.emengine.gb;

public class HsmSocketException extends HsmException {

	private static final long serialVersionUID = 1L;

	public HsmSocketException() {
		super();
	}

	public HsmSocketException(String message, Throwable cause) {
		super(message, cause);
	}

	public HsmSocketException(String message) {
		super(message);
	}

	public HsmSocketException(Throwable cause) {
		super(cause);
	}
}
