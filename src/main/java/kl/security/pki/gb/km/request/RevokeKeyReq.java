/*
 * A SEQUENCE holding a single certificate serial number, which serves as the revoke alternative of
 * Request.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;

public class RevokeKeyReq extends Sequence {
	private CertificateSerialNumber userCertNo;

	public RevokeKeyReq() {
		userCertNo = new CertificateSerialNumber("userCertNo");
		addComponent(userCertNo);
	}

	public RevokeKeyReq(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public CertificateSerialNumber getUserCertNo() {
		return userCertNo;
	}

}
