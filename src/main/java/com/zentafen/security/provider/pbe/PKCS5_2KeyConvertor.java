/*
 * Derives key bytes with PBKDF2: HMAC blocks numbered from 1 are concatenated and cut to the key
 * size. IVs and MAC keys are not supported and throw UnsupportedOperationException.
 */
package com.zentafen.security.provider.pbe;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kl.security.provider.pbe.AbstractPBEKeyConvertor;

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

        // Example: a 32-byte key with a 20-byte hash needs ceil(32/20) = 2 blocks, 40 bytes in
        // all, of which the first 32 are returned.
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
     * U = HMAC(P, S || INT(blockIndex)), R = U
     * then, for each further iteration:
     * U = HMAC(P, U), R = R xor U
     *
     * Return R
     */
    private byte[] deriveBlock(byte[] password, byte[] salt, int iterationCount, int blockIndex) {
        Mac mac = null;

        try {
            // The Mac name is Hmac plus the hash name without hyphens, so SHA-256 becomes
            // HmacSHA256. A missing algorithm and a rejected key both surface as
            // IllegalArgumentException.
            mac = Mac.getInstance("Hmac" + mHashAlgorithm.replace("-", ""));
            mac.init(new SecretKeySpec(password, mac.getAlgorithm()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Can't find hash algorithm: " + mHashAlgorithm);
        }

        mac.update(salt);

        // The block index follows the salt as a 4-byte big-endian integer.
        mac.update((byte)((blockIndex >> 24) & 0xFF));
        mac.update((byte)((blockIndex >> 16) & 0xFF));
        mac.update((byte)((blockIndex >> 8) & 0xFF));
        mac.update((byte)((blockIndex >> 0) & 0xFF));

        byte[] u = mac.doFinal();
        byte[] result = u;

        // doFinal resets the Mac to its initialized key, so each call hashes only the previous U;
        // an iteration count of 1 or less returns U1 alone.
        for (int iteration = 1; iteration < iterationCount; iteration++) {
            u = mac.doFinal(u);
            result = xor(result, u);
        }

        return result;
    }

    /**
     * The output has the length of left; here both arguments are HMAC outputs of equal length.
     */
    private byte[] xor(byte[] left, byte[] right) {
        byte[] result = new byte[left.length];

        for (int i = 0; i < left.length; i++) {
            result[i] = (byte)(left[i] ^ right[i]);
        }

        return result;
    }
}
