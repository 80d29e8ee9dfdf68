package com.zentafen.security.provider.pbe;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Implements PKCS#5v2 key conversion.
 */
public class PKCS5_2KeyConvertor extends AbstractPBEKeyConvertor {
    public PKCS5_2KeyConvertor(String hashAlgorithm, int keySizeInBytes) {
        super(hashAlgorithm, keySizeInBytes, 0);
    }

    public byte[] getKeyBytes(Key key, PBEParameterSpec paramSpec) {
        // Compute number of blocks
        int blockCount = (int)Math.ceil((double)mKeySizeInBytes / mHashSizeInBytes);

        int lastBlockLength = mKeySizeInBytes - (blockCount - 1) * mHashSizeInBytes;

        byte[] keyMaterial = new byte[0];

        for (int i = 1; i <= blockCount; i++) {
            keyMaterial = concat(keyMaterial, deriveBlock(key.getEncoded(), paramSpec.getSalt(), paramSpec.getIterationCount(), i));
        }

        byte[] result = new byte[mKeySizeInBytes];
        System.arraycopy(keyMaterial, 0, result, 0, mKeySizeInBytes);

        return result;
    }

    public byte[] getIVBytes(Key key, PBEParameterSpec paramSpec) {
        // PBES2 doesn't specify anything for IVs.
        throw new UnsupportedOperationException("PBES2 doesn't define anything for IVs");
    }

    public byte[] getMACBytes(Key key, PBEParameterSpec paramSpec) {
        throw new UnsupportedOperationException();
    }

    /**
     * R = H(P || S || INT(blockIndex))
     * then, for each further iteration:
     * R = R xor H(P || R)
     *
     * Return R
     */
    private byte[] deriveBlock(byte[] password, byte[] salt, int iterationCount, int blockIndex) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance(mHashAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Can't find hash algorithm: " + mHashAlgorithm);
        }

        digest.update(password);
        digest.update(salt);

        digest.update((byte)((blockIndex >> 24) & 0xFF));
        digest.update((byte)((blockIndex >> 16) & 0xFF));
        digest.update((byte)((blockIndex >> 8) & 0xFF));
        digest.update((byte)((blockIndex >> 0) & 0xFF));

        byte[] result = digest.digest();

        for (int iteration = 1; iteration < iterationCount; iteration++) {
            digest.update(password);
            result = xor(result, digest.digest(result));
        }

        return result;
    }

    private byte[] xor(byte[] left, byte[] right) {
        byte[] result = new byte[left.length];

        for (int i = 0; i < left.length; i++) {
            result[i] = (byte)(left[i] ^ right[i]);
        }

        return result;
    }
}
