package kl.security.utils.rsa;

/**
 * EMSA-PKCS1-v1_5 padding of a hash as this package's Padding; see
 * kl.security.provider.rsa.PKCS1SignaturePadding. hashType 1 = SHA-1, 2 = MD5, 4 = SHA-256.
 */
public class PKCS1SignaturePadding extends kl.security.provider.rsa.PKCS1SignaturePadding implements Padding {

    public PKCS1SignaturePadding(int hashType) {
        super(hashType);
    }
}
