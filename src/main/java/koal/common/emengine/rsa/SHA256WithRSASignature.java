package koal.common.emengine.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256WithRSASignature extends RSASignature {

	/**
	 * Creates a signature engine using the SHA256 with RSA algorithm.
	 */
	public SHA256WithRSASignature() {

		// algorithm identifier of SHA-256
		Padding padding = new PKCS1SignaturePadding(4);

		// use SHA-256
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		super.setMessageDigest(messageDigest);

		// Set PKCS1 padding
		super.setPadding(padding);
	}
}
