/*
 * Key usage flags kept in an ASN.1 BIT STRING, one bit per flag. Bits 0 through 8 map, in
 * declaration order, from digital signature to decipher only, and each setter and getter pair uses
 * a fixed index through the inherited setBit and getBit.
 */
package kl.security.pki.x509;

import kl.security.asn1.BitString;

public class KeyUsage extends BitString {
	
	public KeyUsage() {
	}
	
	public KeyUsage(String identifier) {
		this();
		setIdentifier(identifier);
	}
	
	public void	setDigitalSignature(boolean v) {
		setBit(0, v);
	}
	public boolean isDigitalSignature() {
		return getBit(0);
	}
	
	public void	setNonRepudiation(boolean v) {
		setBit(1, v);
	}
	public boolean	isNonRepudiation() {
		return getBit(1);
	}
	
	public void	setKeyEncipherment(boolean v) {
		setBit(2, v);
	}
	public boolean isKeyEncipherment() {
		return getBit(2);
	}
	
	public void	setDataEncipherment(boolean v) {
		setBit(3, v);
	}
	public boolean isDataEncipherment() {
		return getBit(3);
	}
	
	public void	setKeyAgreement(boolean v) {
		setBit(4, v);
	}
	public boolean isKeyAgreement() {
		return getBit(4);
	}
	
	public void	setKeyCertSign(boolean v) {
		setBit(5, v);
	}
	public boolean isKeyCertSign() {
		return getBit(5);
	}
	
	public void	setCRLSign(boolean v) {
		setBit(6, v);
	}
	public boolean isCRLSign() {
		return getBit(6);
	}
	
	public void	setEncipherOnly(boolean v) {
		setBit(7, v);
	}
	public boolean isEncipherOnly() {
		return getBit(7);
	}
	
	public void	setDecipherOnly(boolean v) {
		setBit(8, v);
	}
	public boolean isDecipherOnly() {
		// Only this getter checks the bit count first, because bit 8 lies past the end of a string
		// of 8 or fewer bits. For such a string it returns false without calling getBit(8).
		if (getBitCount() > 8) {
			return getBit(8);
		}
		return false;
	}

	/**
	 * Appends the name of each set flag, each followed by a space, then the superclass rendering
	 * in parentheses. For example, with bits 0 and 5 set the result is "DigitalSignature
	 * KeyCertSign (", then that rendering, then ")".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (isDigitalSignature()) {
			sb.append("DigitalSignature ");
		}
		if (isNonRepudiation()) {
			sb.append("NonRepudiation ");
		}
		if (isKeyEncipherment()) {
			sb.append("KeyEncipherment ");
		}
		if (isDataEncipherment()) {
			sb.append("DataEncipherment ");
		}
		if (isKeyAgreement()) {
			sb.append("KeyAgreement ");
		}
		if (isKeyCertSign()) {
			sb.append("KeyCertSign ");
		}
		if (isCRLSign()) {
			sb.append("CRLSign ");
		}
		if (isEncipherOnly()) {
			sb.append("EncipherOnly ");
		}
		if (isDecipherOnly()) {
			sb.append("DecipherOnly ");
		}
		
		sb.append("(");
		sb.append(super.toString());
		sb.append(")");
		
		return sb.toString();
	}
}
