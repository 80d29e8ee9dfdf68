/*
 * Selects the engine's SM3 mode, with remote digesting, and returns the same fixed bytes as the
 * SHA-256 variant's encoding.
 */
package com.dalverio.jce.provider.ecc;

public class ECSignature_PKCS1_SM3 extends ECSignature_PKCS1
{
    private static final byte[] SHA256_ASN_DATA = { 48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32 };

    public ECSignature_PKCS1_SM3()
    {
    	super("SM3");
    }

    protected byte[] getAlgorithmEncoding()
    {
    	return SHA256_ASN_DATA;
    }
}
