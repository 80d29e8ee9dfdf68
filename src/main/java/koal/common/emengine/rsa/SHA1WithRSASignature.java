package koal.common.emengine.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1WithRSASignature extends RSASignature {

    /**
     * Creates a signature engine using the SHA1 with RSA algorithm.
     */
    public SHA1WithRSASignature() {

        // algorithm identifier of SHA-1
        Padding padding = new PKCS1SignaturePadding(1);

        // use SHA-1
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        super.setMessageDigest(messageDigest);

        // Set PKCS1 padding
        super.setPadding(padding);
    }
}
