/*
 * A CHOICE between a plain X.509 certificate and a PKCS#6 extended certificate, with the context
 * [0] tag on the extended form telling the two apart when decoded. getActualCertificate yields the
 * X.509 certificate whichever alternative is selected.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Choice;
import kl.security.pki.pkcs6.ExtendedCertificate;
import kl.security.pki.x509.Certificate;

/** ExtendedCertificateOrCertificate (PKCS#7) */
public class ExtendedCertificateOrCertificate extends Choice {
	private Certificate mCertificate = new Certificate("certificate");

	private ExtendedCertificate mExtendedCertificate;

	public ExtendedCertificateOrCertificate() {
		addComponent(mCertificate);
		mExtendedCertificate = new ExtendedCertificate("extendedCertificate");
		mExtendedCertificate.setTag(CONTEXT, 0, IMPLICIT, false);
		addComponent(mExtendedCertificate);
	}

	public ExtendedCertificateOrCertificate(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Certificate getCertificate() {
		return mCertificate;
	}

	public ExtendedCertificate getExtendedCertificate() {
		return mExtendedCertificate;
	}

	/**
	 * Compares the selected alternative by identity with each field. For an extended certificate
	 * it returns the certificate inside it, and it returns null when neither alternative is
	 * selected.
	 */
	public Certificate getActualCertificate() {
		if (getActual() == getCertificate()) {
			return getCertificate();
		}

		if (getActual() == getExtendedCertificate()) {
			return getExtendedCertificate().getCertificate();
		}

		return null;
	}

}
