package kl.security.provider.pbe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the password-based key convertors (PKCS#5 v1, PKCS#5 v2, PKCS#12): holds the hash
 * algorithm and the key, IV and hash sizes, and the byte-string helpers the derivations share.
 */
public abstract class AbstractPBEKeyConvertor {
    protected String mHashAlgorithm;
    protected int mKeySizeInBytes;
    protected int mIVSizeInBytes;
    protected int mHashSizeInBytes;

    protected AbstractPBEKeyConvertor(String hashAlgorithm, int keySizeInBytes, int ivSizeInBytes) {
        mHashAlgorithm = hashAlgorithm;
        mKeySizeInBytes = keySizeInBytes;
        mIVSizeInBytes = ivSizeInBytes;

        try {
            mHashSizeInBytes = MessageDigest.getInstance(hashAlgorithm).getDigestLength();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Can't find hash algorithm: " + hashAlgorithm);
        }
    }

    /**
     * @return left followed by right.
     */
    protected byte[] concat(byte[] left, byte[] right) {
        byte[] result = new byte[left.length + right.length];
        System.arraycopy(left, 0, result, 0, left.length);
        System.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    /**
     * @return copies of input, one after another, cut at length bytes (empty if length is 0).
     */
    protected byte[] concatToLength(byte[] input, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = input[i % input.length];
        }
        return result;
    }
}
