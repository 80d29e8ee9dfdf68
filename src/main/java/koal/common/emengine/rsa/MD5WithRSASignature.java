package koal.common.emengine.rsa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5WithRSASignature extends RSASignature {

    /**
     * Creates a signature engine using the MD5 with RSA algorithm.
     */
    public MD5WithRSASignature() {

        // algorithm identifier of MD5
        Padding padding = new PKCS1SignaturePadding(2);

        // use MD5
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest
                    .getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        super.setMessageDigest(messageDigest);

        // Set PKCS1 padding
        super.setPadding(padding);
    }
}
