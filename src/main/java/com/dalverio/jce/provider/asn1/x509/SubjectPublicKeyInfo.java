/*
 * Builds the DER SubjectPublicKeyInfo from an AlgorithmIdentifier and raw key bytes, which are
 * copied when the object is built.
 */
package com.dalverio.jce.provider.asn1.x509;

import com.dalverio.jce.provider.asn1.DERObject;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 */
public class SubjectPublicKeyInfo extends DERObject
{
	private final AlgorithmIdentifier algorithm;
	private final byte[] publicKey;

	public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, byte[] publicKey)
	{
		this.algorithm = algorithm;
		this.publicKey = publicKey.clone();
	}

	public byte[] getEncoded()
	{
		// The extra leading byte stays zero because a BIT STRING's first content byte counts
		// unused bits; e.g. 65 key bytes become 03 42 00 followed by the key.
		byte[] bits = new byte[publicKey.length + 1];
		System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
		byte[] algId = algorithm.getEncoded();
		byte[] bitString = encode(0x03, bits);
		byte[] contents = new byte[algId.length + bitString.length];
		System.arraycopy(algId, 0, contents, 0, algId.length);
		System.arraycopy(bitString, 0, contents, algId.length, bitString.length);
		return encode(0x30, contents);
	}
}
