/*
 * Configures the inherited RSA signature to hash with SHA-1, looked up by the name "SHA1", and to
 * pad with a PKCS1SignaturePadding built with argument 1.
 */
package kl.security.utils.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1WithRSASignature extends RSASignature {

    public SHA1WithRSASignature() {
        // The padding argument is fixed when the object is constructed.
        Padding padding = new PKCS1SignaturePadding(1);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        super.setMessageDigest(md);
        super.setPadding(padding);
    }
}
