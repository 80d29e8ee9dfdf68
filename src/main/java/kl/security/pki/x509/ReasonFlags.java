package kl.security.pki.x509;

import kl.security.asn1.BitString;

/**
 * Class for the X.509 ReasonFlags type.
 */
public class ReasonFlags
       extends BitString {

	public final static int UNSPECIFIED = 0;
	public final static int KEYCOMPROMISE = 1;
	public final static int CACOMPROMISE = 2;
	public final static int AFFILIATIONCHANGED = 3;
	public final static int SUPERSEDED = 4;
	public final static int CESSATIONOFOPERATION = 5;
	public final static int CERTIFICATEHOLD = 6;
	/**
	 * No constant has the value 7.
	 */
	public final static int REMOVEFROMCRL = 8;
	public final static int PRIVILEGEWITHDRAWN = 9;
	public final static int AACOMPROMISE = 10;

	public ReasonFlags() {
	}

	public ReasonFlags(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Returns the reason constant for the lowest set bit, so when several bits are set only the first counts.
	 * Bit 7 (privilegeWithdrawn) maps to PRIVILEGEWITHDRAWN and bit 8 (aACompromise) to AACOMPROMISE.
	 * With no bit set, UNSPECIFIED (0) is returned, the same as when only bit 0 is set.
	 */
	public int getReason() {
		for (int i=0; i<getBitCount(); ++i) {
			if (getBit(i)) {
				if (i == 7) return PRIVILEGEWITHDRAWN;
				if (i == 8) return AACOMPROMISE;
				return i;
			}
		}
		// no bit set so return unspecified
		return UNSPECIFIED;
	}
}
