/*
 * Sequence of DistributionPoint elements with a minimum of one entry; AttributeCertificate.main
 * encodes one as an extension value.
 */
package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

public class CRLDistributionPoints extends SequenceOf {

	public CRLDistributionPoints() {
		setComponentClass(
				kl.security.pki.x509.DistributionPoint.class);
		setMinimumSize(1);
	}

	public CRLDistributionPoints(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
