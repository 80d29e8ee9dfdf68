/*
 * Holds the shared PKCS#7 object identifiers: the pkcs-7 arc, the six content-type OIDs placed
 * under it, and desCBC. Values are assigned in the static block, so a constant holds its value
 * only after the class has been initialized.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers {
	public static final ObjectIdentifier pkcs_7 = new ObjectIdentifier("pkcs-7");

	public static final ObjectIdentifier data = new ObjectIdentifier("data");

	public static final ObjectIdentifier signedData = new ObjectIdentifier("signedData");

	public static final ObjectIdentifier envelopedData = new ObjectIdentifier("envelopedData");

	public static final ObjectIdentifier signedAndEnvelopedData = new ObjectIdentifier("signedAndEnvelopedData");

	public static final ObjectIdentifier digestedData = new ObjectIdentifier("digestedData");

	public static final ObjectIdentifier encryptedData = new ObjectIdentifier("encryptedData");

	public static final ObjectIdentifier desCBC = new ObjectIdentifier("desCBC");

	static {
		// pkcs_7 must get its value first, because each content type below is set relative to it
		// with its own arc number.
		pkcs_7.setValue("1.2.840.113549.1.7");
		data.setValue(pkcs_7, "1");
		signedData.setValue(pkcs_7, "2");
		envelopedData.setValue(pkcs_7, "3");
		signedAndEnvelopedData.setValue(pkcs_7, "4");
		digestedData.setValue(pkcs_7, "5");
		encryptedData.setValue(pkcs_7, "6");
		desCBC.setValue("1.3.14.3.2.7");
	}

	/**
	 * Has no body; calling any static method initializes the class, so this runs the static block
	 * before callers read the constants.
	 */
	public static void touch() {
	}

}
