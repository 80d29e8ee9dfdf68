package kl.security.pki.pkcs12;

import kl.security.util.NestedException;

/**
 * Checked exception for a PKCS #12 / PKCS #8 structure that cannot be built, keeping the cause.
 */
public class PKIException extends NestedException {

	private static final long serialVersionUID = 1L;

	public PKIException(String msg) {
		super(msg);
	}

	public PKIException(Throwable e) {
		super(e);
	}

	public PKIException(String msg, Throwable e) {
		super(msg, e);
	}
}
