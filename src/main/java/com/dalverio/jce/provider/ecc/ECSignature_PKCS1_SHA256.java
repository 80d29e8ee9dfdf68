/*
 * Binds the EC signature engine to the local SHA-256 MessageDigest and returns a fixed byte array
 * from getAlgorithmEncoding.
 */
package com.dalverio.jce.provider.ecc;

public class ECSignature_PKCS1_SHA256 extends ECSignature_PKCS1
{
    private static final byte[] SHA256_ASN_DATA = { 48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32 };

    public ECSignature_PKCS1_SHA256()
    {
    	super("SHA-256");
    }

    protected byte[] getAlgorithmEncoding()
    {
    	return SHA256_ASN_DATA;
    }
}
