/*
 * Configures the inherited RSA signature to hash with MD5 and to pad with a PKCS1SignaturePadding
 * built with argument 2.
 */
package kl.security.utils.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5WithRSASignature extends RSASignature {

    public MD5WithRSASignature() {
        Padding padding = new PKCS1SignaturePadding(2);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        // Both values go into RSASignature's setters, so this subclass keeps no state of its own.
        super.setMessageDigest(md);
        super.setPadding(padding);
    }
}
