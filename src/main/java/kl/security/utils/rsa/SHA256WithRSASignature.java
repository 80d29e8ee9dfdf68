/*
 * Configures the inherited RSA signature to hash with SHA-256 and to pad with a
 * PKCS1SignaturePadding built with argument 4.
 */
package kl.security.utils.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256WithRSASignature extends RSASignature {

    public SHA256WithRSASignature() {
        Padding padding = new PKCS1SignaturePadding(4);
        MessageDigest md = null;
        try {
            // Every Java platform must provide SHA-256, so this lookup does not normally fail.
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        super.setMessageDigest(md);
        super.setPadding(padding);
    }
}
