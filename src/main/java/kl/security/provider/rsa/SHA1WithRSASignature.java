/*
 * Sets up the inherited RSA signature engine with a SHA1 message digest and a PKCS1 signature
 * padding built with argument 1.
 */
package kl.security.provider.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kl.security.provider.Padding;

public class SHA1WithRSASignature extends RSASignature {
	public SHA1WithRSASignature() {
		Padding padding = new PKCS1SignaturePadding(1);

		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}

		// The digest and padding are stored only in the superclass.
		super.setMessageDigest(messageDigest);
		super.setPadding(padding);
	}
}
