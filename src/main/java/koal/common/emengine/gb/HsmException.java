/*
 * Checked exception whose constructors pass the message and/or cause straight on to Exception.
 */
package koal.common.emengine.gb;

public class HsmException extends Exception {

	private static final long serialVersionUID = 1L;

	public HsmException(String message) {
		super(message);
	}

	public HsmException(Throwable cause) {
		super(cause);
	}

	public HsmException() {
		super();
	}

	public HsmException(String message, Throwable cause) {
		super(message, cause);
	}
}
