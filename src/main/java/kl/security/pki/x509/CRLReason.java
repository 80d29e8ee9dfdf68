/*
 * Enumerated type with named int constants for CRL reason codes. The constants run from 0 to 6 and
 * from 8 to 10, and none is defined for 7. The string constructor sets the identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.Enumerated;

public class CRLReason extends Enumerated {

	public static final int CRLREASON_unspecified = 0;

	public static final int CRLREASON_keyCompromise = 1;

	public static final int CRLREASON_cACompromise = 2;

	public static final int CRLREASON_affiliationChanged = 3;

	public static final int CRLREASON_superseded = 4;

	public static final int CRLREASON_cessationOfOperation = 5;

	public static final int CRLREASON_certificateHold = 6;

	public static final int CRLREASON_removeFromCRL = 8;

	public static final int CRLREASON_privilegeWithdrawn = 9;

	public static final int CRLREASON_aACompromise = 10;

	public CRLReason() {
		super();
	}

	public CRLReason(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
