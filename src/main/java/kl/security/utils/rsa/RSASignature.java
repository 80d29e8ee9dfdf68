package kl.security.utils.rsa;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA PKCS#1 v1.5 signature taking this package's Padding. The work is done by
 * kl.security.provider.rsa.RSASignature, whose engine methods are public, as CipherHelper calls
 * them directly.
 */
public abstract class RSASignature extends kl.security.provider.rsa.RSASignature {

    protected void setPadding(final Padding padding) {
        super.setPadding(new kl.security.provider.Padding() {
            public byte[] encode(byte[] message, int blockSize) throws IllegalBlockSizeException {
                return padding.encode(message, blockSize);
            }

            public byte[] decode(byte[] encoded) throws BadPaddingException {
                return padding.decode(encoded);
            }
        });
    }
}
